package archive;

/**
 * Comparison helper for buffered values.
 */
public final class ReadBuffer {
    private ReadBuffer() {
    }

    /** Null-safe equality. */
    public static boolean equal(Object a, Object b) {
        return Utils.equal(a, b);
    }
}
