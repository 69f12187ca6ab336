package archive;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Shell command that pauses the shell for a number of milliseconds.
 */
public final class SleepCommand implements Command {
    @Override
    public final void printUsage(PrintStream out) {
        out.println("Pauses for the given number of milliseconds. E.g. 'sleep <ms>'");
    }

    @Override
    public final String execute(final Shell shell, final String name,
                                final String[] arg, final PrintStream out) throws InterruptedException {
        try {
            if (arg == null || arg.length != 1) {
                throw new Exception("Invalid number of arguments. Expected sleep <ms>");
            }
            long ms;
            try {
                ms = Long.parseLong(arg[0]);
            } catch (NumberFormatException e) {
                throw new Exception("Invalid usage: expected 'sleep <ms>': ms has value: " + arg[0]);
            }
            Thread.sleep(Math.max(0, ms));
            return null;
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
