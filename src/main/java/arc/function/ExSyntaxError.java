package arc.function;

/**
 * Syntax error in the text of a function expression.
 */
public class ExSyntaxError extends Exception {

	public ExSyntaxError(String text, int pos, String message) {
		super("Syntax error at position " + pos + " in '" + text + "': " + message);
	}

}
