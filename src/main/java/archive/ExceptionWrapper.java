package archive;

/**
 * Turns a checked exception into an unchecked one.
 */
public final class ExceptionWrapper {

    private ExceptionWrapper() {
    }

    public static RuntimeException wrap(Exception e) {
        return ArgumentChecks.toUnchecked(e);
    }
}
