package archive;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of path-map links.
 */
public class Group {
    public List links = new ArrayList();
    public boolean marked = false;
    public boolean collapsible = false;
    public byte flags;

    public Group(byte flags) {
        this.flags = flags;
    }

    /** A link by step to an empty group. */
    public void addLink(Step step) {
        addLink(step, new Group((byte) 0));
    }

    public void addLink(Step step, Group group) {
        links.add(new Link(step, group));
    }
}
