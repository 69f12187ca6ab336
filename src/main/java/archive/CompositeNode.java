package archive;

/**
 * A path-map node with child nodes.
 */
public class CompositeNode extends Node {
    private final Node[] children;

    public CompositeNode(Node[] children) {
        this.children = children;
    }

    public Node[] getChildren() {
        return children;
    }
}
