package archive;

import arc.shell.Shell;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Shell command that decodes Base64 text and returns it as a string (UTF-8).
 */
public final class Base64DecodeCommand implements Command {
    @Override
    public final void printUsage(PrintStream out) {
        out.println("Decodes Base64 text to a string (UTF-8). E.g. 'base64decode <base64>'");
    }

    @Override
    public final String execute(final Shell shell, final String name,
                                final String[] arg, final PrintStream out) {
        try {
            if (arg == null || arg.length != 1) {
                throw new Exception("Invalid number of arguments. Expected base64decode <base64>");
            }
            try {
                return new String(Base64.decode(arg[0]), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new Exception("Invalid Base64 text: " + e.getMessage());
            }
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
