package arc.file.matching;

import archive.XmlElement;
import arc.xml.XmlDoc;

import java.util.List;

/**
 * The server service a construct hands its entries to ("consumer { service ... }"), with its
 * extra argument text and the additions that put entry values into the request.
 */
public final class ConsumerService
{
  /** the name of the service */
  public String service;
  /** further argument text for the service, or null */
  public String args;
  /** the additions, or null */
  public List additions;

  public ConsumerService(final String service, final String args, final List additions) {
    this.service = service;
    this.args = args;
    this.additions = additions;
  }

  /**
   * An addition to be applied to an XML element, either as a new element, a value, or parsed XML
   */
  public static final class Addition
  {
    /** How an addition is put into the request */
    public enum As { ELEMENT, VALUE, XML }
    /**
     * the name of this addition
     */
    public String name;
    /**
     * the path of the parent element to add this addition to, nothing is added if it does not exist
     */
    private String childName;
    /**
     * the renamed name (alias) to apply to this addition element
     */
    private String alias;
    /**
     * the way to handle this addition
     */
    private As mode;
    /**
     * Create a new instance of <code>Addition</code>
     */
    public Addition(final String name, final String childName, final String alias, final As mode) {
      super();
      this.name = name;
      this.childName = childName;
      this.alias = alias;
      this.mode = mode;
    }
    /**
     * Add the value of this addition to the parent element as defined by the parameters of this instance.
     *
     * @param element the element to receive this addendum
     * @param name the name of this addition
     * @param value the string representation of the value of the variable
     */
    public final void addValue(XmlElement element, String name, final String value) {
      // Checked exceptions from element lookup or XML parsing escape unwrapped through sneakyThrow.
      try {
        // the value was not defined, it doesn't get added to the document
        if (value == null) return;
        // use the alias name if defined
        if (alias != null) name = alias;
        // get the parent element to add this value to ..
        if ((element = element.element(childName,false)) == null) return;
        // Nothing is added when the element at childName does not exist.
        switch (mode) {
          case ELEMENT :
            // create a new element to attach the value to
            element.add(new XmlElement(name,value));
            break;
          // VALUE mode ignores name and alias and sets the parent's own value.
          case VALUE :
            // set the value on the 'parent' element
            element.setValue(value);
            break;
          // Only the children of the parsed root are added. The root element itself is dropped, and
          // name appears only in the error message.
          case XML: {
            final XmlElement e;
            try {
              final XmlDoc doc = new XmlDoc();
              // parse the value as xml
              doc.parse(value);
              e = doc.document;
            }
            catch (final Throwable error) {
              // The wrapped message uses the alias when one is set, because name was replaced above.
              throw new Exception("FCP: failed to parse XML for variable: "+name+": "+error.getMessage(),error);
            }
            // add the parsed content to the element
            element.add(e.children);
            break;
          }
        }
      }
      catch (final Throwable error) {
        throw sneakyThrow(error);
      }

    }
    /**
     * Add the value of this addition to the parent element as defined by the parameters of this instance.
     *
     * @param parent the element to receive this addendum
     * @param name the name of this addition
     * @param node the node to add
     */
    public final void addNode(XmlElement parent,String name,final XmlElement node) throws XmlDoc.ExInvalidPathSyntax {
      // the node was not defined
      if (node == null) return;
      // use the alias name if defined
      if (alias != null) name = alias;
      // get the parent element to add this node to ..
      if ((parent = parent.element(childName,false)) == null) return;
      // Add the node to the parent element
      switch (mode) {
        // A copy is added rather than node itself, and the copy is renamed to the alias or name.
        case ELEMENT : {
          final XmlElement  copy;
          // make a copy, and rename it
          (copy = node.copy()).setName(name);
          // make the 'copy' a child of the 'parent' element
          parent.add(copy);
          break;
        }
        case VALUE :
          // get the XML element as a string and set this as the value on the 'parent' element.
          parent.setValue(node.toString());
          break;
      }
    }
    /** Rethrow any throwable without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
      // The unchecked cast lets checked throwables pass through without being declared or wrapped.
      throw (T) thrown;
    }
  }
}
