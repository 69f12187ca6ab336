package archive;

/**
 * One step of an XPath: an element step or an attribute step.
 */
public abstract class Step {
    public String name;

    protected Step(String name) {
        this.name = name;
    }
}
