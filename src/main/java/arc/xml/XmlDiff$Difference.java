package arc.xml;

import archive.ArchiveEntry2;

public final class XmlDiff$Difference {
  /**
   * Equal when type, name and both values match. Type and name are dereferenced directly, so they
   * must be set on this instance.
   */
  @Override
public final boolean equals(final Object o) {
    if (o instanceof XmlDiff$Difference) {
      final XmlDiff$Difference other = (XmlDiff$Difference)o;
      if (!this.type.equals(other.type)) return false;
      if (!this.name.equals(other.name)) return false;
      if (!ArchiveEntry2.safeEquals(this.oldValue, other.oldValue)) return false;
      if (!ArchiveEntry2.safeEquals(this.newValue, other.newValue)) return false;
      return true;
    }
    return false;
  }
  
  public XmlDiff$Difference$Type type;
  public String name;
  public String oldValue;
  public String newValue;
}
