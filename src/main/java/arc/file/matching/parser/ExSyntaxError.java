package arc.file.matching.parser;

import java.util.List;

/**
 * A syntax error in an import profile, with the line and column where it was found (line -1 when
 * the position is unknown), the token sequences that were expected there and what was found.
 */
public class ExSyntaxError extends Exception {
    private final int line;
    private final int column;

    public ExSyntaxError(String source, int line, String msg) {
        this(source, line, -1, null, msg);
    }

    public ExSyntaxError(String source, int line, int column, List expected, String found) {
        super(describe(source, line, column, expected, found));
        this.line = line;
        this.column = column;
    }

    public int line() {
        return line;
    }

    public int column() {
        return column;
    }

    private static String describe(String source, int line, int column, List expected, String found) {
        StringBuilder s = new StringBuilder("Syntax error");
        if (source != null) {
            s.append(" in ").append(source);
        }
        if (line >= 0) {
            s.append(" at line ").append(line);
            if (column >= 0) {
                s.append(", column ").append(column);
            }
        }
        s.append(": ").append(found);
        if (expected != null && !expected.isEmpty()) {
            s.append(". Expected ").append(expected.size() == 1 ? "" : "one of: ");
            for (int i = 0; i < expected.size(); i++) {
                s.append(i == 0 ? "" : ", ").append(expected.get(i).toString().trim());
            }
        }
        return s.toString();
    }
}
