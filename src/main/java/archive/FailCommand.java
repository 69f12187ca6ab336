package archive;

import arc.shell.Shell;
import arc.shell.test.TestCmd;

import java.io.PrintStream;

/**
 * Shell command that fails the running test, with an optional reason.
 */
public final class FailCommand implements Command {
    @Override
    public final void printUsage(PrintStream out) {
        out.println("Fails the current test, with an optional reason. No further part of the test executes. E.g. 'fail ?reason?'");
    }

    @Override
    public final String execute(final Shell shell, final String name,
                                final String[] arg, final PrintStream out) {
        String reason = null;
        if (arg != null && arg.length > 0) {
            reason = String.join(" ", arg);
        }
        throw sneakyThrow(new TestCmd.TestFailure(reason));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
