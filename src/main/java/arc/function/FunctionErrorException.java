package arc.function;

/**
 * Raised by the 'error' function with the message it was given.
 */
public class FunctionErrorException extends Exception {

	public FunctionErrorException(String message) {
		super(message);
	}

}
