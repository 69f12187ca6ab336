package arc.mf.aterm;

/**
 * An invalid command-line or command argument.
 */
public class ExInvalidArgument extends RuntimeException {
	public ExInvalidArgument(String message) {
		super(message);
	}
}
