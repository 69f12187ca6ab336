/*
 * Splits a command's argument array into an option map and the positional arguments that follow
 * it. Each leading '-' token takes the next token as its value, and the option names are stored
 * lower-cased without the dash. Whatever remains must meet the command's argument-count range.
 * Every option name must also appear in validOptions, and the result comes back as a ParsedArgs.
 */
package archive;

import arc.mf.aterm.ExInvalidArgument;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Simple option parser that parses all '-&lt;option&gt;'
 * tokens up to the first token that doesn't start with
 * the '-' character.
 *
 */
final class OptionParser {

    /**
     * Shared result for a null argument array: no options and zero positional arguments.
     */
    private static final ParsedArgs EMPTY_RESULT
            = new ParsedArgs(Collections.emptyMap(), new String[0]);

    private final String name;

    private final int minArgs;

    private final int maxArgs;

    // List<String> of accepted option names
    private final List validOptions;

    /**
     * With an empty option list, any option given to the command is rejected as unknown.
     */
    public OptionParser(String name, int minArgs, int maxArgs) {
        this(name, minArgs, maxArgs, Collections.emptyList());
    }

    public OptionParser(String name, int minArgs, int maxArgs, List validOptions) {
        this.name = name;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
        this.validOptions = validOptions;
    }

    /**
     * Parses command line arguments into map entries up to the first
     * argument not starting with '-'
     *
     * @throws ExInvalidArgument when options or arguments are invalid
     */
    public final ParsedArgs parse(String[] args) {
        if (args == null) {
            // A null array is still checked against the count range, so a command that needs at
            // least one argument fails here.
            ArgumentChecks.checkArgs(name, args, minArgs, maxArgs);
            return EMPTY_RESULT;
        }

        Map options = new HashMap();

        int i = 0;

        // Each option uses two tokens, so ["-Name", "x", "in.txt"] gives {name=x} and leaves
        // ["in.txt"] as the positional arguments.
        while (i < args.length && args[i].startsWith("-")) {
            String key = args[i++];
            // A lone "-" is rejected, not treated as a positional argument.
            if (key.length() == 1) {
                String msg = String.format("'-' must be followed by the option name for command '%s'.",
                        name);
                throw new ExInvalidArgument(msg);
            }
            // An option as the last token has no value and is rejected.
            if (i >= args.length) {
                String msg = String.format("Option '%s' requires a value for command '%s'.", key,
                        name);
                throw new ExInvalidArgument(msg);
            }
            String value = args[i++];

            // If an option repeats, the later value replaces the earlier one in the map.
            options.put(key.substring(1).toLowerCase(), value);
        }

        // Only the tokens after the options count toward minArgs and maxArgs.
        args = ArgumentChecks.copyRange(args, i, args.length);

        ArgumentChecks.checkArgs(name, args, minArgs, maxArgs);

        // Keys are lower-case and have no dash, so validOptions entries must be in that form;
        // "-Name" matches "name" but not "-name".
        Set copy = new HashSet(options.keySet());
        copy.removeAll(validOptions);

        // A wrong argument count is reported before unknown options, since it is checked first.
        if (!copy.isEmpty()) {
            throw new ExInvalidArgument(
                    String.format("Unknown option(s) '%s' for command '%s'", copy, name));
        }

        return new ParsedArgs(options, args);
    }
}
