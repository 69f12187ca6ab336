package archive;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Shell command that returns the Base64 text of a string (its UTF-8 bytes).
 */
public final class Base64EncodeCommand implements Command {
    @Override
    public final void printUsage(PrintStream out) {
        out.println("Encodes a string (UTF-8) as Base64 text. E.g. 'base64encode <string>'");
    }

    @Override
    public final String execute(final Shell shell, final String name,
                                final String[] arg, final PrintStream out) {
        try {
            if (arg == null || arg.length != 1) {
                throw new Exception("Invalid number of arguments. Expected base64encode <string>");
            }
            return Base64.encode(arg[0]);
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
