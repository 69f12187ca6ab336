package archive;

import arc.shell.Shell;

import java.io.File;
import java.io.PrintStream;

import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;

/**
 * Shell command that runs a script file, with the arguments after the file in argv (argc, argv0
 * the file). The variables the script sets are restored afterwards, except those it sets with
 * 'export'. While it runs, errors and tests name the file.
 */
public final class SourceCommand implements Command {
    @Override
    public final void printUsage(PrintStream out) {
        out.println("Executes a script file and returns the result of its last command. Variables set by the script are restored when it ends, unless set with 'export'. The arguments after the file are in argv (argc, argv0 the file). E.g. 'source <file> [<arg> ...]'");
    }

    @Override
    public final String execute(final Shell shell, final String name,
                                final String[] arg, final PrintStream out) {
        try {
            if (arg == null || arg.length < 1) {
                throw new Exception("Invalid number of arguments. Expected source <file> [<arg> ...]");
            }
            File file = new File(arg[0]);
            if (!file.isFile()) {
                throw new Exception("source: file not found: " + file);
            }
            String path = file.getAbsolutePath();
            TclObject argv = TclList.newInstance();
            for (int i = 1; i < arg.length; i++) {
                TclList.append(null, argv, TclString.newInstance(arg[i]));
            }
            shell.interp.setVar("argv", new TclValue(argv), 0);
            shell.setVariable("argc", String.valueOf(arg.length - 1));
            shell.setVariable("argv0", arg[0]);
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
