package arc.function;

/**
 * Raised by a function that needs the element context when none is set.
 */
public class MissingElementContextException extends Exception {

	public MissingElementContextException(String message) {
		super(message);
	}

}
