package archive;

/**
 * The fixed password of a key store that lives only in memory.
 */
public final class DefaultPassword implements Password {
    private static final char[] CHARS = "in-memory-store".toCharArray();

    @Override
    public char[] getChars() {
        return CHARS.clone();
    }
}
