package arc.gui.swing.toolkit;

/**
 * Thrown by register when the action type is already taken.
 */
public class ActionFactory$ExExists extends Exception {
	public ActionFactory$ExExists(String type) {
		super("The action type '" + type + "' has already been registered.");
	}
}
