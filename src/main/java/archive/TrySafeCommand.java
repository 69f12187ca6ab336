package archive;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Shell command that takes exactly one argument and returns it quoted for Tcl, with a backslash
 * before each '[', ']', '{' and '}', so it can be placed in a script without being substituted.
 */
public final class TrySafeCommand implements Command {
    @Override
    public final void printUsage(PrintStream out) {
        out.println("Converts a string to a 'safe' Tcl value where the characters '[', ']', '{' and '}' are preceded by '\\'. E.g. 'tsafe <string>'");
    }

    @Override
    public final String execute(final Shell shell, final String name,
                                final String[] arg, final PrintStream out) {
        try {
            if (arg == null || arg.length != 1) {
                throw new Exception("Invalid number of arguments. Expected tsafe <string>");
            }
            return Shell.quoteForTcl(arg[0]);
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
