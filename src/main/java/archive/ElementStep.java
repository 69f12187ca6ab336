package archive;

/**
 * XPath step selecting child elements by name ("*" for any), with an optional predicate.
 */
public final class ElementStep extends Step {
    public XPathExpression predicate = null;

    public ElementStep(String name) {
        super(name);
    }

    /**
     * index is the 0-based position of the element among the siblings the step counts.
     */
    public final boolean matches(XmlElement e, int index) {
        if (!name.equals("*") && !name.equals(e.name) && !name.equals(e.getLocalName()))
            return false;
        return predicate == null || predicate.matches(e, index);
    }
}
