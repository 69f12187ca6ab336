package archive;

import arc.shell.Shell;
import arc.shell.test.TestCmd;

import java.io.PrintStream;

/**
 * Shell command that runs a script and, when it fails, a handler, with the error message in a
 * variable; a cleanup script runs in every case. A test failure ('fail') is not caught.
 */
public final class TryCommand implements Command {
    private static final String USAGE = "try <script> ?catch <varName> <handler>? ?finally <script>?";

    @Override
    public final void printUsage(PrintStream out) {
        out.println("Executes a script. If it fails (a Tcl error or a failed command), the error message is set in variable varName and the handler");
        out.println("is executed. The finally script is executed whether or not the script fails. Returns the result of the script, or of the");
        out.println("handler if the script failed. Usage: '" + USAGE + "'");
    }

    @Override
    public final String execute(final Shell shell, final String name,
                                final String[] arg, final PrintStream out) {
        try {
            if (arg == null || arg.length == 0) {
                throw new Exception("Invalid number of arguments. Expected '" + USAGE + "'");
            }
            String script = arg[0];
            String varName = null;
            String handler = null;
            String cleanup = null;
            int i = 1;
            if (i < arg.length && arg[i].equals("catch")) {
                if (i + 2 >= arg.length) {
                    throw new Exception("Invalid number of arguments. Expected '" + USAGE + "'");
                }
                varName = arg[i + 1];
                handler = arg[i + 2];
                i += 3;
            }
            if (i < arg.length && arg[i].equals("finally")) {
                if (i + 1 >= arg.length) {
                    throw new Exception("Invalid number of arguments. Expected '" + USAGE + "'");
                }
                cleanup = arg[i + 1];
                i += 2;
            }
            if (i != arg.length) {
                throw new Exception("Invalid argument '" + arg[i] + "'. Expected '" + USAGE + "'");
            }

            try {
                return shell.evalTcl(script);
            } catch (Throwable t) {
                if (handler == null || t instanceof TestCmd.TestFailure) {
                    throw t;
                }
                String msg = t.getMessage();
                shell.setVariable(varName, msg == null ? t.toString() : msg);
                return shell.evalTcl(handler);
            } finally {
                if (cleanup != null) {
                    shell.evalTcl(cleanup);
                }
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
