/*
 * Implements pwd. With no arguments it prints and returns the virtual file system's current path,
 * or its namespace when no path is set; any argument is rejected with a usage error.
 */
package archive;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Aterm command that prints the current namespace/directory.
 * 
 */
public final class PwdCommand implements Command {

    private Vfs vfs;

    public PwdCommand(Vfs vfs) {
        this.vfs = vfs;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("pwd: ");
        out.println("\tsynopsis:");
        out.println("\t\tPrints the current namespace/directory and collection is set.");
        out.println("");
    }

    @Override
    public final String execute(Shell sh, String str, String[] args, PrintStream out) {
        try {
            if (args != null && args.length > 0) {
                throw new Exception("Invalid usage: expected 'pwd'");
            }
            // getPath may give null, and the namespace field is then printed and returned in its
            // place.
            String set = vfs.getPath();
            if (set == null) {
                set = vfs.namespace;
                out.println(set);
                return set;
            } else {
                out.println(set);
                return set;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
