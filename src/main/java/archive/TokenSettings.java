/*
 * Token filter settings: length bounds 1 to 60, letter requirement, separators.
 */
package archive;

public final class TokenSettings {

    public int minLength = 1;
    public int maxLength = 60;
    public boolean requireLetter = true;
    public char[] separators = null;

}
