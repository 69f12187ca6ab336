package archive;

/**
 * Predicate on an attribute: "[@name]" (kind 0, exists), "[@name='v']" (kind 1, equals) or
 * "[@name!='v']" (kind 2, differs).
 */
public final class AttributeConstructor extends XPathExpression {
    public String name;
    public int kind;
    public XPathExpression valueExpression;

    public AttributeConstructor(String name, int kind, XPathExpression valueExpression) {
        this.name = name;
        this.kind = kind;
        this.valueExpression = valueExpression;
    }

    @Override
    public boolean matches(XmlElement e, int index) {
        XmlAttribute a = e.getAttributeNode(name);
        return ElementConstructor.test(a == null ? null : a.getValue(), kind, valueExpression);
    }
}
