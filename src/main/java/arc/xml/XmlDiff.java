package arc.xml;

import archive.StringUtils;

/**
 * Differences between two XML documents.
 */
public final class XmlDiff
{
  public static final class Difference {
    /**
     * Equal when type, name and both values match. Type and name are dereferenced directly, so they
     * must be set on this instance.
     */
    @Override
  public final boolean equals(final Object o) {
      if (o instanceof Difference) {
        final Difference other = (Difference)o;
        if (!this.type.equals(other.type)) return false;
        if (!this.name.equals(other.name)) return false;
        if (!StringUtils.equalsNullSafe(this.oldValue, other.oldValue)) return false;
        if (!StringUtils.equalsNullSafe(this.newValue, other.newValue)) return false;
        return true;
      }
      return false;
    }

    @Override
    public final int hashCode() {
      return java.util.Objects.hash(this.type, this.name, this.oldValue, this.newValue);
    }

    public Object type;
    public String name;
    public String oldValue;
    public String newValue;
  }
}
