package arc.function.parser;

/**
 * Raised when an expression reads a variable that the current scope does not hold.
 */
public class ExVariableNotFound extends RuntimeException {

	public ExVariableNotFound(String name) {
		super("Variable not found: " + name);
	}

}
