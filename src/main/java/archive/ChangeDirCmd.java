/*
 * Shell command that moves the Vfs to another namespace and returns the namespace the Vfs holds
 * afterwards. No argument goes to "/", one argument is passed on as an absolute or relative path,
 * and more than one is rejected. Any throwable leaves execute unchanged through sneakyThrow.
 */
package archive;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;

import java.io.PrintStream;

public final class ChangeDirCmd implements Command {

    private Vfs vfs;

    public ChangeDirCmd(Vfs vfs) {
        this.vfs = vfs;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("cd: ");
        out.println("\tsynopsis:");
        out.println("\t\tChanges current namespace/directory. If no namespace specified, then changes to the root namespace.");
        out.println();
        out.println("\tusage:");
        out.println("\t\tcd <path>");
        out.println();
        out.println("\targuments:");
        out.println("\t\t-path  [optional] Absolute, or relative path.");
    }

    @Override
    public final String execute(Shell shell, String path, String[] args, PrintStream out) {
        try {

            // A null array counts as no arguments, so it also leads to the root namespace.
            if (args == null || args.length <= 1) {
                if (args == null || args.length == 0) {
                    vfs.setNamespace("/");
                } else {
                    vfs.setNamespace(args[0]);
                }
            } else {
                throw new Exception("Invalid usage: expected 'cd [<path>]'");
            }

            // This reads the Vfs after setNamespace, so a relative path comes back in whatever
            // form the Vfs stored it.
            return vfs.namespace;

        } catch (Throwable t) {
            // The helper never returns, so this throw only lets execute end without a return
            // statement.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, including checked exceptions, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
