package archive;

/**
 * A name with a position, e.g. an element name and its index among siblings.
 */
public final class NamedIndex {
    public final String name;
    public final int index;

    public NamedIndex(String name, int index) {
        this.name = name;
        this.index = index;
    }
}
