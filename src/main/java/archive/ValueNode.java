package archive;

/**
 * A path-map node holding a literal value (used as a base URI).
 */
public class ValueNode extends Node {
    public String value;

    public ValueNode(String value) {
        this.value = value;
    }
}
