package arc.gui.swing.toolkit;

/**
 * Thrown by createComponent when nothing is registered for the tag.
 */
public class ComponentFactory$ExUnknownComponent extends Exception {
    public ComponentFactory$ExUnknownComponent(String type) {
        super("There is no GUI component of type '" + type + "'");
    }
}
