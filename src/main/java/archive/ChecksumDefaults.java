/*
 * Describes a boolean value type: static parseBoolean maps text to true or false, accepts checks
 * text against fixed lists of true and false words, and format and formatBoolean write the words
 * "true" and "false". parse and parseBooleanOrDefault follow parseBoolean's rules. The static
 * block builds the shared INSTANCE after the word arrays are initialised, so its lists are already
 * filled.
 */
package archive;

public final class ChecksumDefaults extends Type {
    // Static variables
    private static String[] TRUE_WORDS = { "yes", "true", "1" };
    private static String[] FALSE_WORDS = { "no", "0", "false" };
    public static final ChecksumDefaults INSTANCE;

    // Object variables
    private String[] trueTokens;
    private String[] falseTokens;

    @Override
    public final int typeCode() {
        return 2;
    }

    @Override
    public final String typeName() {
        return "boolean";
    }

    @Override
    public final Object parse(Object v) {
        if (v instanceof Boolean) {
            return v;
        }
        // A Boolean passes through unchanged; any other object is read from its toString, so null
        // throws NullPointerException.
        final String z = v.toString();
        return new Boolean(parseBoolean(z, false));
    }

    public static boolean parseBoolean(final String v) {
        return parseBoolean(v, false);
    }

    public static boolean parseBoolean(final String v, final boolean nullValue) {
        if (v == null) {
            return nullValue;
        }
        // Only "1" exactly, or "yes" in any case, gives true here. Everything else goes to
        // Boolean.valueOf, which is true only for "true" in any case, so "no", "0" and unknown
        // text such as "maybe" all become false.
        if (v.equals("1") || v.equalsIgnoreCase("yes")) {
            return true;
        }
        return Boolean.valueOf(v);
    }

    /**
     * Uses the same rules as parseBoolean, but a null string returns the boxed default, which may
     * itself be null.
     */
    public static Boolean parseBooleanOrDefault(final String v, final Boolean nullValue) {
        if (v == null) {
            return nullValue;
        }
        if (v.equals("1") || v.equalsIgnoreCase("yes")) {
            return true;
        }
        return Boolean.valueOf(v);
    }

    public static String formatBoolean(final boolean v) {
        return v ? "true" : "false";
    }

    @Override
    public final String format(final Object v) {
        if (v instanceof String) {
            return (String) v;
        }
        return formatBoolean((boolean) ((Boolean) v));
    }

    @Override
    public final boolean accepts(final String value) {
        int count = 0;
        count = 0;
        // accepts is stricter than parseBoolean: the text must equal a listed word, ignoring case.
        // So "No" passes, "maybe" fails, and null matches no word.
        while (count < this.trueTokens.length) {
            if (this.trueTokens[count].equalsIgnoreCase(value)) {
                return true;
            }
            ++count;
        }
        count = 0;
        while (count < this.falseTokens.length) {
            if (this.falseTokens[count].equalsIgnoreCase(value)) {
                return true;
            }
            ++count;
        }
        return false;
    }

    @Override
    public final String describe() {
        int count;
        // With the default lists this builds "Boolean value where true is one of [yes,true,1] and
        // false is one of [no,0,false]".
        String s = "Boolean value where true is one of [";
        count = 0;
        while (count < this.trueTokens.length) {
            if (count > 0) {
                s = s + ",";
            }
            s += this.trueTokens[count];
            ++count;
        }
        s += "] and false is one of [";
        count = 0;
        while (count < this.falseTokens.length) {
            if (count > 0) {
                s = s + ",";
            }
            s += this.falseTokens[count];
            ++count;
        }
        return s + "]";
    }

    @Override
    public final Class valueClass() {
        return Boolean.class;
    }

    public ChecksumDefaults() {
        this.trueTokens = ChecksumDefaults.TRUE_WORDS;
        this.falseTokens = ChecksumDefaults.FALSE_WORDS;
    }

    static {
        INSTANCE = new ChecksumDefaults();
    }
}
