package archive;

/**
 * XPath step "@name": selects the attribute of that name.
 */
public final class AttributeStep extends Step {
    public AttributeStep(String name) {
        super(name);
    }
}
