/*
 * Source of a password as characters, used to open and protect key stores.
 */
package archive;

public abstract interface Password {
    public abstract char[] getChars();
}
