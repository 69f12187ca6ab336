package arc.exception;

/**
 * Carries a failure through code that cannot declare it; the cause is the real failure.
 */
public class WrappedException extends RuntimeException {

    public WrappedException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
