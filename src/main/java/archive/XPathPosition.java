package archive;

/**
 * Predicate "[n]": true for the n-th (1-based) matching sibling.
 */
public final class XPathPosition extends XPathExpression {
    public final int position;

    public XPathPosition(int position) {
        this.position = position;
    }

    @Override
    public boolean requiresIndex() {
        return true;
    }

    @Override
    public boolean matches(XmlElement e, int index) {
        return index == position - 1;
    }

    @Override
    public String toString() {
        return String.valueOf(position);
    }
}
