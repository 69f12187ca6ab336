package arc.network.secure;

/**
 * A key store could not be read, written or used.
 */
public class ExKeyStoreProblem extends RuntimeException {
    public ExKeyStoreProblem(String message, Throwable cause) {
        super(message, cause);
    }
}
