package archive;

import arc.shell.Shell;

import java.io.File;
import java.io.PrintStream;

/**
 * Shell command that runs a script file. The variables the script sets are restored afterwards,
 * except those it sets with 'export'. While it runs, errors and tests name the file.
 */
public final class SourceCommand implements ShellCommand2 {
    @Override
    public final void printUsage(PrintStream out) {
        out.println("Executes a script file and returns the result of its last command. Variables set by the script are restored when it ends, unless set with 'export'. E.g. 'source <file>'");
    }

    @Override
    public final String execute(final Shell shell, final String name,
                                final String[] arg, final PrintStream out) {
        try {
            if (arg == null || arg.length != 1) {
                throw new Exception("Invalid number of arguments. Expected source <file>");
            }
            File file = new File(arg[0]);
            if (!file.isFile()) {
                throw new Exception("source: file not found: " + file);
            }
            String path = file.getAbsolutePath();
            CycleContext script = new CycleContext(file);
            ScriptContext.push(new ScriptContext(path));
            try {
                return shell.evaluate(path, script, null);
            } finally {
                ScriptContext.pop();
                script.close();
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
