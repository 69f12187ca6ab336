package archive;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Aterm command that returns the current namespace (without the collection) as its result,
 * printing nothing, for use in scripts: set ns [cwd].
 */
public final class CwdCommand implements Command {

    private Vfs vfs;

    public CwdCommand(Vfs vfs) {
        this.vfs = vfs;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("cwd: ");
        out.println("\tsynopsis:");
        out.println("\t\tReturns the current namespace/directory as the command result, without printing it.");
        out.println();
        out.println("\tusage:");
        out.println("\t\tcwd");
    }

    @Override
    public final String execute(Shell sh, String str, String[] args, PrintStream out) {
        try {
            if (args != null && args.length > 0) {
                throw new Exception("Invalid usage: expected 'cwd'");
            }
            return vfs.namespace;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
