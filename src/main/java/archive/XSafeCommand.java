package archive;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Shell command that takes exactly one argument and returns it safe for use as XML text or an
 * attribute value: '&', '<', '>' and quotes are replaced by entities.
 */
public final class XSafeCommand implements Command {
    @Override
    public final void printUsage(PrintStream out) {
        out.println("Converts a string to a 'safe' XML value where characters like '<', '>' and '&' are converted to '&lt;', '&gt;' and '&amp;' etc. E.g. 'xsafe <string>'");
    }

    @Override
    public final String execute(final Shell shell, final String name,
                                final String[] arg, final PrintStream out) {
        try {
            if (arg == null || arg.length != 1) {
                throw new Exception("Invalid number of arguments. Expected xsafe <string>");
            }
            StringBuilder sb = new StringBuilder();
            XmlElement.escape(sb, arg[0], true);
            return sb.toString();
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
