package arc.export.matching.parser;

/**
 * A syntax error in an export profile, with the line where it was found.
 */
public class ExSyntaxError extends Exception {

    private final int line;

    public ExSyntaxError(int line, String msg) {
        super("Export profile syntax error at line " + line + ": " + msg);
        this.line = line;
    }

    public int line() {
        return line;
    }
}
