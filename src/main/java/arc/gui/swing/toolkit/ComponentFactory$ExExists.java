package arc.gui.swing.toolkit;

/**
 * Thrown by register when the tag name is already taken.
 */
public class ComponentFactory$ExExists extends Exception {
    public ComponentFactory$ExExists(String tagName) {
        super("The GUI component type '" + tagName + "' has already been registered.");
    }
}
