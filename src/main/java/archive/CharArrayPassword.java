/*
 * Holds a password as a char array, passing it through ContentEntry helpers both when stored and
 * when returned.
 */
package archive;

public final class CharArrayPassword
        implements Password {
    private final char[] chars;

    public CharArrayPassword(char[] chars) {
        this.chars = ContentEntry.copyChars(chars);
    }

    @Override
    public final char[] getChars() {
        return ContentEntry.cloneChars(this.chars);
    }
}
