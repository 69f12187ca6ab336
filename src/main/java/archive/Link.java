package archive;

/**
 * A path-map link: a step to a group of further links.
 */
public final class Link {
    public Step step;
    public Group group;

    public Link(Step step, Group group) {
        this.step = step;
        this.group = group;
    }
}
