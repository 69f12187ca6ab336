/*
 * Shell command that turns a single argument into a form safe to use as a shell value. A lone ">"
 * or "<" becomes a form prefixed with two backslashes. Any other non-empty string goes through
 * StringUtils.escapeQuotes with a backslash. A null or empty argument is returned unchanged.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public final class SafeStringCommand implements Command {
    @Override
    public final void printUsage(PrintStream out) {
        out.println("Converts a string to a 'safe' shell value where characters like '<' and '>' are converted to '\\\\<' and '\\\\>' etc. E.g. 'ssafe <string>'");
    }

    @Override
    public final String execute(final Shell shell, final String args,
                                               final String[] arg, final PrintStream out) {
        try {
            // Exactly one argument is required; any other count throws the usage error.
            if (arg != null && arg.length == 1) {
                String s = arg[0];
                String ss = s;
                if (ss != null && ss.length() != 0) {
                    if (ss.equals(">")) {
                        ss = "\\\\>";
                    } else {
                        if (ss.equals("<")) {
                            // Returned at once, skipping the escapeQuotes step that other strings
                            // go through.
                            s = "\\\\<";
                            return s;
                        }
                        ss = StringUtils.escapeQuotes(ss, "\\");
                    }
                }
                return ss;
            }
            throw new Exception("Invalid number of arguments. Expected ssafe <string>");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
