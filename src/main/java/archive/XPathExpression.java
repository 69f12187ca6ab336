package archive;

/**
 * A predicate expression of an XPath step.
 */
public abstract class XPathExpression {

    /**
     * Whether the expression needs the element's position among its siblings.
     */
    public boolean requiresIndex() {
        return false;
    }

    public abstract boolean matches(XmlElement e, int index);
}
