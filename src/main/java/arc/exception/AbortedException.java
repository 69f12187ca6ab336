package arc.exception;

/**
 * The user or the caller aborted the operation.
 */
public class AbortedException extends RuntimeException {

    public AbortedException() {
        super("Operation aborted");
    }

    public AbortedException(String message) {
        super(message);
    }
}
