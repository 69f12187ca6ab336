package archive;

/**
 * Schema node for an attribute. Its path is the parent's path followed
 * by "/@" and the attribute name.
 */
public final class AttributeNode extends BaseNode {

    public AttributeNode(String name, Type type, String path, int valuePolicy) {
        super(name, type, path, 1, 1 );
    }

    @Override
    public final String getPath() {
        return new StringBuilder().append(parent.getPath()).append("/@").append(name)
                .toString();
    }
}
