package arc.exception;

/**
 * A communication failure that may go away when tried again.
 */
public class TransientIOFailure extends RuntimeException {

    public TransientIOFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
