package arc.utils;

import archive.QuotedValue;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;

/**
 * Ordinary StreamTokenizer-like support for a more substantial syntax,
 * intended for 'shell'-like parsing.
 */
public final class Parser {
    private LineNumberReader reader;
    /**
     * Counts characters consumed from the reader, including skipped spaces and the delimiter that
     * ends a token.
     */
    public int position;
    private int current;
    private int quote;

    /**
     * Initializes the parser for the given input character stream.
     */
    public Parser(Reader reader) {
        this.reader = new LineNumberReader(reader);
        position = 0;
        // Only the double quote starts or ends a quoted token.
        quote = '\"';
    }

    /**
     * Returns the next token as a QuotedValue object, consisting of a parsed value
     * up until the next unquoted space or newline and a flag that specifies
     * whether the token was quoted.
     */
    public final QuotedValue next() {
        // A space or a newline ends an unquoted token. Checked parse exceptions are rethrown
        // unchecked.
        final char[] tokens = new char[] {' ', '\n'};
        try {
            return nextToken(tokens);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Like next(), with the quoting errors declared.
     */
    public final QuotedValue nextToken() throws ExMissingLeadingQuote, ExMissingClosingQuote {
        return nextToken(new char[] {' ', '\n'});
    }

    /**
     * Quoting is recognised only on a token's first character. Input `"a b" c` yields ("a b",
     * quoted) and then ("c", unquoted). Returns null at end of stream or on any other exception.
     */
    private QuotedValue nextToken(char[] delims)
            throws ExMissingLeadingQuote, ExMissingClosingQuote {
        if (skipSpaces() == -1) {
            return null;
        }
        boolean first = true;
        boolean quoted = false;
        boolean escaped = false;
        StringBuffer buf = new StringBuffer(256);
        try {
            for (current = reader.read(); current != -1; current = reader.read()) {
                ++position;
                if (first) {
                    if (current == quote) {
                        quoted = true;
                    } else if (current == '\\') {
                        escaped = true;
                    } else if (isDelimiter((char) current, delims)) {
                        // A leading delimiter is skipped.
                        return nextToken(delims);
                    } else {
                        buf.append((char) current);
                    }
                } else if (current == '\\') {
                    if (escaped) {
                        buf.append('\\');
                        escaped = false;
                    } else {
                        escaped = true;
                    }
                } else if (current == quote) {
                    if (escaped) {
                        buf.append((char) quote);
                        escaped = false;
                    } else {
                        // An unescaped quote inside an unquoted token, such as ab"c, is rejected.
                        if (!quoted) {
                            throw new ExMissingLeadingQuote(
                                    buf.toString() + (char) quote);
                        }
                        // At the end of the token. Just eat it and get out of
                        // this loop.
                        break;
                    }
                } else {
                    // A backslash before any other character is kept. Outside quotes it does not
                    // escape a delimiter, so `a\ b` yields "a\" and then "b".
                    if (escaped) {
                        buf.append('\\');
                    }
                    // The delimiter is consumed here and not pushed back, unlike in readUntil.
                    if (!quoted && isDelimiter((char) current, delims)) {
                        // At the end of the token.
                        break;
                    }
                    buf.append((char) current);
                    escaped = false;
                }
                first = false;
            }
            if (current == -1) {
                // A lone trailing backslash at end of stream is kept literally.
                if (escaped) {
                    buf.append('\\');
                }
                if (quoted) {
                    throw new ExMissingClosingQuote();
                }
            }
        } catch (ExMissingLeadingQuote mlqx) {
            throw mlqx;
        } catch (ExMissingClosingQuote mcqx) {
            throw mcqx;
        } catch (Exception iox) {
            return null;
        }
        return new QuotedValue(buf.toString(), quoted);
    }


    /**
     * After skipping leading spaces, returns the characters up to (not including)
     * the next delimiter or the end of stream, or null if there are none.
     */
    public final String readUntil(char[] delims) {
        if (skipSpaces() == -1) {
            return null;
        }
        StringBuilder str = new StringBuilder(256);
        try {
            while (true) {
                // mark(1) before every read lets reset return exactly the delimiter to the stream
                // for the next call.
                reader.mark(1);
                current = reader.read();
                if (current == -1) {
                    break;
                }
                if (isDelimiter((char) current, delims)) {
                    reader.reset();
                    break;
                }
                str.append((char) current);
                // Only characters taken into the result are counted. A pushed-back delimiter is
                // not.
                ++position;
            }
        } catch (Exception iox) {}
        return str.length() == 0 ? null : str.toString();
    }

    /**
     * Advances the parser to the first character found to be not a space
     * character, or end of stream.
     */
    private int skipSpaces() {
        try {
            while (true) {
                reader.mark(1);
                current = reader.read();
                if (current == ' ') {
                    ++position;
                } else {
                    if (current == -1) {
                        break;
                    }
                    reader.reset();
                    break;
                }
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        return current;
    }

    private static boolean isDelimiter(char c, char[] delims) {
        for (int ii = 0; ii < delims.length; ++ii) {
            if (delims[ii] == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws the given throwable without requiring it to be declared.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * An unescaped quote inside an unquoted token.
     */
    public static class ExMissingLeadingQuote extends Exception {
        public ExMissingLeadingQuote(String token) {
            super("missing leading quote: " + token);
        }
    }

    /**
     * A quoted token not closed before the end of the input.
     */
    public static class ExMissingClosingQuote extends Exception {
        public ExMissingClosingQuote() {
            super("missing closing quote");
        }
    }
}
