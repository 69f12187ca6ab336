package archive;

/**
 * A node of a path map's source expression, with an optional filter.
 */
public abstract class Node {
    private Object filter = null;

    public Object getFilter() {
        return filter;
    }

    public void setFilter(Object filter) {
        this.filter = filter;
    }
}
