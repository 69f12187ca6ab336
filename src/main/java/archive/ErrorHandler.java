package archive;

/**
 * Reports a failure that is not passed on to the caller: it is printed to standard error.
 */
public final class ErrorHandler {

    private ErrorHandler() {
    }

    public static void handle(Throwable t) {
        System.err.println("error: " + t);
    }
}
