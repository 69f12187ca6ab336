package archive;

import arc.shell.Shell;

import java.io.File;
import java.io.PrintStream;

/**
 * The window's "logging" command: shows or changes whether what the terminal shows is also written
 * to a log file, and in which directory.
 */
final class LoggingCommand implements Command {

    private final ClientController controller;

    LoggingCommand(ClientController controller) {
        this.controller = controller;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("logging: [on | off] [-dir <directory>]");
        out.println("\tsynopsis:");
        out.println("\t\tLogs the terminal's input and output to a file \"aterm_<server>-<port>_<date>.log\" in a directory.");
        out.println("\t\tWithout arguments, shows whether logging is on and the directory.");
        out.println("\t\ton | off: starts or stops logging (a directory must be set to start).");
        out.println("\t\t-dir <directory>: the existing directory to log to; logging starts unless \"off\" is given.");
        out.println();
    }

    @Override
    public final String execute(Shell shell, String name, String[] args, PrintStream out) {
        try {
            return run(args, out);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private String run(String[] args, PrintStream out) throws Exception {
        File dir = null;
        Boolean enable = null;
        for (int i = 0; args != null && i < args.length; i++) {
            String a = args[i];
            if (a.equals("-dir")) {
                if (++i >= args.length) {
                    throw new Exception("logging: -dir expects a directory");
                }
                dir = new File(args[i]).getAbsoluteFile();
                if (!dir.isDirectory()) {
                    throw new Exception("logging: not a directory: " + dir);
                }
            } else if (a.equalsIgnoreCase("on") || a.equalsIgnoreCase("true")) {
                enable = Boolean.TRUE;
            } else if (a.equalsIgnoreCase("off") || a.equalsIgnoreCase("false")) {
                enable = Boolean.FALSE;
            } else {
                throw new Exception("logging: unexpected argument '" + a + "'");
            }
        }

        if (dir != null) {
            LoggingConfig.configure(dir, enable == null || enable.booleanValue());
        } else if (enable != null) {
            if (enable.booleanValue() && LoggingConfig.getLogDirectory() == null) {
                throw new Exception("logging: no log directory set; use -dir <directory>");
            }
            LoggingConfig.setEnabled(enable.booleanValue());
        }

        File current = LoggingConfig.getLogDirectory();
        out.println("logging: " + (LoggingConfig.isActive() ? "on" : "off") + ", directory: "
                + (current == null ? "(none)" : current.getAbsolutePath()));
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
