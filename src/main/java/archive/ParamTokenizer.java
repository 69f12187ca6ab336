/*
 * Reads successive key and value pairs from a string, keeping only a cursor between calls to next.
 * A key ends at '=' or at the separator, and a key without '=' gets a null value. A value ends at
 * an unquoted separator or at the input end, may be wrapped in double quotes that hide separators,
 * and is percent-decoded.
 */
package archive;

/**
 * Splits text into key and value pairs, separated by a given character.
 * Values may be quoted.
 */
final class ParamTokenizer {
    private String input;
    private char separator;
    private int position;

    public ParamTokenizer(String _uri, char _separator) {
        input = _uri;
        separator = _separator;
        position = 0;
    }

    public final boolean hasNext() {
        return position < input.length();
    }

    public final KeyValue next() {
        if (!hasNext())
            return null;

        String key = null;
        String value = null;

        char ch;
        boolean gotKey = false;
        int start = position;
        boolean booleanKey = false;

        while (position < input.length()) {
            // Example with separator ';' and input a=1;b: the first call stops here at '=', giving
            // key a and value 1; the second call finds no '=', so key b gets a null value.
            if ((ch = input.charAt(position++)) == '=') {
                gotKey = true;
                key = null;
                break;
            }
            else if (ch == separator) {
                booleanKey = true;
                break;
            }
        }

        if (gotKey) {
            boolean quoted = false;

            if (position <= input.length())
                key = input.substring(start, position - 1).trim();

            start = position;
            boolean opens = true;
            boolean closed = false;
            if (position < input.length()) {
                while (position < input.length()) {
                    // The first quote moves the start past itself and marks the value quoted, so
                    // separators are kept until the next quote ends it.
                    if ((ch = input.charAt(position++)) == '\"') {
                            if (opens) {
                                start++;
                                quoted = true;
                                opens = false;
                            }
                            else if (quoted) {
                                closed = true;
                                break;
                            }
                    }
                    else if (ch == separator && !quoted)
                        break;
                }

                // The end drops the closing quote or separator, except when the scan stopped at
                // the input end; UrlCodec.decode turns an empty value into null.
                value = UrlCodec.decode(input.substring(start,
                                position < input.length() || closed
                                    ? position - 1 : position));
            }
        }
        else {
            key = input.substring(start, !booleanKey
                                           ? position
                                           : position - 1).trim();
            value = null;
        }

        return new KeyValue(key, value);
    }
}
