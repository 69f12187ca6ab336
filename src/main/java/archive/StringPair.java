/*
 * Plain mutable holder of two strings, with public fields and no behavior.
 */
package archive;

public final class StringPair {
  public java.lang.String first;
  public java.lang.String second;
}
