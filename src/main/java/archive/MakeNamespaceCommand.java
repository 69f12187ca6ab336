package archive;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Aterm command that creates a namespace, with any missing parents.
 */
public final class MakeNamespaceCommand implements Command {

    private Vfs vfs;

    public MakeNamespaceCommand(Vfs vfs) {
        this.vfs = vfs;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("mkns: ");
        out.println("\tsynopsis:");
        out.println("\t\tCreates a namespace, and any missing parent namespaces.");
        out.println();
        out.println("\tusage:");
        out.println("\t\tmkns <path>");
        out.println();
        out.println("\targuments:");
        out.println("\t\t-path  Absolute, or relative (to the current namespace) path.");
    }

    @Override
    public final String execute(Shell sh, String str, String[] args, PrintStream out) {
        try {
            if (args == null || args.length != 1) {
                throw new Exception("Invalid usage: expected 'mkns <path>'");
            }
            String namespace = args[0];
            if (!namespace.startsWith("/")) {
                namespace = vfs.namespace + "/" + namespace;
            }
            namespace = ArchiveStream.normalizePath(namespace, "/", ".", "..");

            XmlBuilder b = RequestPool.acquire();
            try {
                b.add("namespace", new String[] { "all", "true" }, namespace);
                vfs.client.execute(null, "asset.namespace.create", b.document(), (ServiceInput) null, null, null);
            } finally {
                RequestPool.release(b);
            }
            return namespace;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
