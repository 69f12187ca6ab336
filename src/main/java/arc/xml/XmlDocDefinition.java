package arc.xml;

import archive.ElementDef;
import archive.NamedIndex;
import arc.dtype.XmlDocType;

public final class XmlDocDefinition
{
  public ElementDef rootNode;
  
  /**
   * Names the root element definition "root"; the private constructor builds it with
   * XmlDocType.DEFAULT.
   */
  public XmlDocDefinition() {
    this("root");
  }
  
  private XmlDocDefinition(final String s) {
    this.rootNode = null;
    this.rootNode = new ElementDef(s, XmlDocType.DEFAULT, "root node", 1, 1);
  }
  
  static {
    final NamedIndex namedIndex = new NamedIndex((String)null, -1);
  }

  /**
   * A document that does not match the definition at the given path.
   */
  public static class ExInvalidXpath extends Exception
  {
    public final String path;
    
    public ExInvalidXpath(final String path, final String msg) {
      super(describe(path, msg));
      this.path = path;
    }
    
    /**
     * The error-list entry for a path, e.g. "root/a: missing value".
     */
    public static String describe(final String path, final String msg) {
      return path + ": " + msg;
    }
  }
}
