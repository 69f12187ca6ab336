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
        this.currentToken = currentToken;
        this.expectedTokenSequences = expectedTokenSequences;
        this.tokenImages = tokenImages;
    }

    public ParseException() {
    }

    public ParseException(String message) {
        super(message);
    }
}
