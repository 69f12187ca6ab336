/*
 * Holds the result of option parsing, an option map and positional arguments, and gives typed
 * access to both. Options are looked up by their stored key, and a missing option gives null or
 * the caller's default. Positional access is by index.
 */
package archive;

import arc.mf.aterm.ExInvalidArgument;

import java.io.File;
import java.util.Map;

public final class ParsedArgs {

    private final Map options;

    /**
     * Package-visible, so code in the package can read the positional arguments directly.
     */
    final String[] args;

    public ParsedArgs(Map options, String[] args) {

        this.options = options;

        this.args = args;
    }

    public final int getArgCount() {
        // A null array counts as zero arguments.
        if (args == null) {
            return 0;
        } else {
            return args.length;
        }
    }

    public final String getFirstArg(int i, String label) {
        // Returns the first positional argument whatever i and label are, or null when there are
        // none.
        return 0 < args.length ? args[0] : null;
    }

    /**
     * argNum indexes only the positional arguments, so 0 is the first token after the options.
     */
    public final File getFile(int argNum) {
        String fileName = args[argNum];
        File f = new File(fileName);

        // A path that names a directory or does not exist fails, because only a regular file
        // passes isFile.
        if (!f.isFile()) {
            throw new ExInvalidArgument(String.format("File '%s' could not be found.", fileName));
        }

        return f;
    }

    /**
     * Returns the option's value, or null when the option was not given.
     */
    public final String getOption(String key) {
        String s = (String) options.get(key);
        if (s == null) {
            return null;
        }
        return s;
    }

    /**
     * Only "true" and "false" are accepted, in any case: "TRUE" gives true, while "yes" throws an
     * error that quotes the original "yes".
     */
    public final boolean getBoolean(String key, boolean defaultValue) {
        String valueString = (String) options.get(key);
        if (valueString == null) {
            return defaultValue;
        }

        String val = valueString;
        valueString = valueString.toLowerCase();
        if ("true".equals(valueString)) {
            return true;
        } else if ("false".equals(valueString)) {
            return false;
        } else {
            throw new ExInvalidArgument(String.format("Invalid boolean value '%s'.", val));
        }
    }
}
