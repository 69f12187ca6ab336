package archive;

/**
 * Parses command argument values.
 */
public final class ArgumentParser {

    private ArgumentParser() {
    }

    /**
     * true/yes/1 or false/no/0, in any case; anything else is an error.
     */
    public static boolean parseBoolean(String value) {
        if (value != null) {
            String v = value.trim().toLowerCase();
            if (v.equals("true") || v.equals("yes") || v.equals("1")) {
                return true;
            }
            if (v.equals("false") || v.equals("no") || v.equals("0")) {
                return false;
            }
        }
        throw new IllegalArgumentException("Invalid boolean value '" + value + "': expected true or false");
    }
}
