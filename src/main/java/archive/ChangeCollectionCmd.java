/*
 * Shell command that sets or clears the current collection on a Vfs and returns the collection the
 * Vfs holds afterwards. No argument clears it, one argument sets it, and more than one is
 * rejected. Any throwable, checked or not, leaves execute unchanged through sneakyThrow.
 */
package archive;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;

import java.io.PrintStream;

public final class ChangeCollectionCmd implements Command {

    private Vfs vfs;

    public ChangeCollectionCmd(Vfs vfs) {
        this.vfs = vfs;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("cd: ");
        out.println("\tsynopsis:");
        out.println("\t\tChanges current collection. If unspecified, then clears the collection.");
        out.println();
        out.println("\tusage:");
        out.println("\t\tccd <path>");
        out.println();
        out.println("\targuments:");
        out.println("\t\t-path  [optional] Absolute, or relative collection path. If absolute, then relative to the current namespace. The path can be an asset identifier (number) or named path.");
    }

    @Override
    public final String execute(Shell shell, String path, String[] args, PrintStream out) {
        try {

            // A null or empty argument array and a single argument are both accepted, so "ccd"
            // clears and "ccd 1234" sets.
            if (args == null || args.length <= 1) {
                if (args == null || args.length == 0) {
                    vfs.setCollection(null);
                } else {
                    vfs.setCollection(args[0]);
                }
            } else {
                throw new Exception("Invalid usage: expected 'ccd [<path>]'");
            }

            // This is read from the Vfs after the set call, so the caller sees the value the Vfs
            // ended up with, not the raw argument.
            return vfs.collection;

        } catch (Throwable t) {
            // sneakyThrow never returns, and writing "throw" before the call means execute needs
            // no return after it.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, including checked exceptions, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
