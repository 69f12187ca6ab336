/*
 * Mutable string key/value pair that sorts by key alone, with null keys first. The value takes no
 * part in ordering, so pairs with equal keys compare as 0 even when their values differ.
 */
package archive;

public final class KeyValue implements java.lang.Comparable {
  public java.lang.String key;
  public java.lang.String value;

  public KeyValue() {
    key = null;
    value = null;
  }

  public KeyValue(final java.lang.String keyV, final java.lang.String valueV) {
    key = keyV;
    value = valueV;
  }

  @Override
  public final int compareTo(final java.lang.Object o) {
    KeyValue other = (KeyValue) o;
    if (key == null) {
      if (other.key == null) {
        return 0;
      } else {
        return -1;
      }
    } else if (other.key == null) {
      return 1;
    } else {
      return key.compareTo(other.key);
    }
  }

  @Override
  public final java.lang.String toString() {
    return key + "=" + value;
  }
}
