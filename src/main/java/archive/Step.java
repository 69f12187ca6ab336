package archive;

/**
 * One step of a path. An XPath step (ElementStep, AttributeStep) has a name; a path-map step
 * (PathMap) has a kind, an axis and an optional filter.
 */
public class Step {
    public String name;
    public byte kind;
    public int axis;
    private Object filter = null;

    protected Step(String name) {
        this.name = name;
    }

    public Step(byte kind, int axis) {
        this.kind = kind;
        this.axis = axis;
    }

    public Object getFilter() {
        return filter;
    }

    public void setFilter(Object filter) {
        this.filter = filter;
    }
}
