package arc.file.matching.parser;

import archive.ProfileToken;

/**
 * Thrown by the profile parser when the input does not fit the grammar. currentToken is the last
 * token consumed; the offending token is currentToken.next.
 */
public class ParseException extends Exception {
    public ProfileToken currentToken;
    /** Each entry is a sequence of token kinds that would have been accepted. */
    public int[][] expectedTokenSequences;
    /** Display text of every token kind. */
    public String[] tokenImages;

    public ParseException(ProfileToken currentToken, int[][] expectedTokenSequences, String[] tokenImages) {
        super(message(currentToken, expectedTokenSequences, tokenImages));
        this.currentToken = currentToken;
        this.expectedTokenSequences = expectedTokenSequences;
        this.tokenImages = tokenImages;
    }

    public ParseException() {
    }

    public ParseException(String message) {
        super(message);
    }

    private static String message(ProfileToken current, int[][] expected, String[] images) {
        StringBuilder s = new StringBuilder("Encountered \"");
        ProfileToken found = current.next;
        s.append(found == null ? "" : found.image).append("\"");
        if (found != null) {
            s.append(" at line ").append(found.beginLine).append(", column ").append(found.beginColumn);
        }
        s.append(". Was expecting").append(expected.length == 1 ? ":" : " one of:");
        for (int[] sequence : expected) {
            s.append(System.lineSeparator()).append("    ");
            for (int kind : sequence) {
                s.append(images[kind]).append(' ');
            }
        }
        return s.toString();
    }
}
