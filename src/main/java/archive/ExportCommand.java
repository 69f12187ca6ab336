/*
 * Shell command that reads a shell variable or, given a second argument, sets it and echoes the
 * new value back.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public final class ExportCommand implements Command {
    @Override
    public final void printUsage(PrintStream out) {
        out.println("Returns or sets a variable to be exported from the script. Usage: \"export varName ?newValue?\"");
    }

    @Override
    public final String execute(final Shell shell, final String args,
                                final String[] arg, final PrintStream out) {
        try {
            // Accepts one or two arguments only; a null array, no arguments or more than two raise
            // the usage error.
            if (arg == null || arg.length <= 0 || arg.length > 2) {
                throw new Exception(" wrong # args: should be \"export varName ?newValue?\"");
            }
            String varName = arg[0];
            String varValue;
            // With two arguments the value is stored through setVariableNoRecord and also
            // returned, e.g. "export x 5" yields "5".
            if (arg.length > 1) {
                varValue = arg[1];
                shell.setVariableNoRecord(varName, varValue);
            } else {
                varValue = shell.getVariable(varName);
            }
            return varValue;
        } catch (Throwable t) {
            // Any exception, checked or not, reaches the caller as is, without being wrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
