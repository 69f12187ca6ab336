package arc.gui.swing.toolkit;

/**
 * Thrown by createAction when no factory is registered for the type.
 */
public class ActionFactory$ExUnknownAction extends Exception {
	public ActionFactory$ExUnknownAction(String type) {
		super("There is no action of type '" + type + "'");
	}
}
