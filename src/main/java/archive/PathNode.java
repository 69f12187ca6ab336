package archive;

/**
 * A path-map entry point: a node and the links that start from it.
 */
public class PathNode extends Group {
    public Node node;
    public boolean processed = false;

    public PathNode(Node node, byte flags) {
        super(flags);
        this.node = node;
    }
}
