package archive;

/**
 * A constant in an XPath predicate. Its text is the value; as a predicate it is true when not
 * empty.
 */
public final class XPathLiteral extends XPathExpression {
    public final String value;

    public XPathLiteral(String value) {
        this.value = value;
    }

    @Override
    public boolean matches(XmlElement e, int index) {
        return value.length() > 0;
    }

    @Override
    public String toString() {
        return value;
    }
}
