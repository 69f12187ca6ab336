package archive;

/**
 * A path-map node naming a document (its base URI).
 */
public class NameNode extends Node {
    public String name;

    public NameNode(String name) {
        this.name = name;
    }
}
