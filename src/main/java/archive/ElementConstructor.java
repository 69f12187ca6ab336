package archive;

import java.util.List;

/**
 * Predicate on a child element's text ("." or "text()" for the element's own): "[name]" (kind 0,
 * exists), "[name='v']" (kind 1, some child equals) or "[name!='v']" (kind 2, some child differs).
 */
public final class ElementConstructor extends XPathExpression {
    public String name;
    public int kind;
    public XPathExpression valueExpression;

    public ElementConstructor(String name, int kind, XPathExpression valueExpression) {
        this.name = name;
        this.kind = kind;
        this.valueExpression = valueExpression;
    }

    @Override
    public boolean matches(XmlElement e, int index) {
        if (name.equals(".") || name.equals("text()"))
            return test(e.getText(null), kind, valueExpression);
        List children = e.children;
        if (children != null) {
            for (Object o : children) {
                XmlElement c = (XmlElement) o;
                if ((name.equals("*") || name.equals(c.name)) && (kind == 0 || test(c.getText(null), kind, valueExpression)))
                    return true;
            }
        }
        return false;
    }

    static boolean test(String value, int kind, XPathExpression expected) {
        if (kind == 0)
            return value != null;
        if (value == null)
            return false;
        boolean eq = value.equals(expected.toString());
        return kind == 1 ? eq : !eq;
    }
}
