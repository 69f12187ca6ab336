package archive;

/**
 * Operands joined with "or": true when any operand is true.
 */
public final class XPathOr extends XPathExpression {
    public final XPathExpression left;
    public final XPathExpression right;

    public XPathOr(XPathExpression left, XPathExpression right) {
        this.left = left;
        this.right = right;
    }

    @Override
    public boolean requiresIndex() {
        return left.requiresIndex() || right.requiresIndex();
    }

    @Override
    public boolean matches(XmlElement e, int index) {
        return left.matches(e, index) || right.matches(e, index);
    }
}
