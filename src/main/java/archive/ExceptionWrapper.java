package archive;

/**
 * Turns a checked exception into an unchecked one.
 */
public final class ExceptionWrapper {

    private ExceptionWrapper() {
    }

    public static RuntimeException wrap(Exception e) {
        return e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e.getMessage(), e);
    }
}
