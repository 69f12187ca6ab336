package archive;

/**
 * Base class for Xml node types such as attributes.
 */
public abstract class XmlNode {

    /**
     * Gets parent element.
     */
    public abstract XmlElement getOwner();

    /**
     * Gets the qualified name of this node.
     */
    public abstract String getQName();

    /**
     * Gets the name of this node without its namespace prefix.
     */
    public abstract String getLocalName();

    /**
     * Gets the value of this node as a string.
     */
    public abstract String getValue();

    /**
     * Generic value setter for node objects.
     */
    public abstract void setValue(String value);
}
