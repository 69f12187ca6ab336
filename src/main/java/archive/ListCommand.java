package archive;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Aterm command that lists the namespaces, collections and assets of the current (or a given)
 * namespace, or of the current collection.
 */
public final class ListCommand implements Command {

    private Vfs vfs;

    public ListCommand(Vfs vfs) {
        this.vfs = vfs;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("ls: ");
        out.println("\tsynopsis:");
        out.println("\t\tLists the child namespaces and the assets of the current namespace, or the members of the current collection.");
        out.println("\t\tEach line is 'namespace <name>', 'collection <id> <name>' or 'asset <id> <name>'. The result is the list of names.");
        out.println();
        out.println("\tusage:");
        out.println("\t\tls [-n | -c | -a] [<path>]");
        out.println();
        out.println("\targuments:");
        out.println("\t\t-n     Namespaces only.");
        out.println("\t\t-c     Collections only: the root collections of the namespace, or those in the current collection.");
        out.println("\t\t-a     Assets only.");
        out.println("\t\t-path  [optional] Absolute, or relative namespace path. Defaults to the current namespace.");
    }

    @Override
    public final String execute(Shell sh, String str, String[] args, PrintStream out) {
        try {
            Vfs.Show show = Vfs.Show.NAMESPACES_AND_ASSETS;
            String path = null;
            for (int i = 0; args != null && i < args.length; i++) {
                if (args[i].equals("-n")) {
                    show = Vfs.Show.NAMESPACES;
                } else if (args[i].equals("-c")) {
                    show = Vfs.Show.COLLECTIONS;
                } else if (args[i].equals("-a")) {
                    show = Vfs.Show.ASSETS;
                } else if (path == null && !args[i].startsWith("-")) {
                    path = args[i];
                } else {
                    throw new Exception("Invalid usage: expected 'ls [-n | -c | -a] [<path>]'");
                }
            }

            String namespace = vfs.namespace;
            // The members of the current collection are listed unless a namespace is named.
            String container = path == null ? vfs.getPath() : null;
            if (path != null) {
                namespace = path.startsWith("/") ? path : namespace + "/" + path;
                namespace = ArchiveStream.normalizePath(namespace, "/", ".", "..");
            }
            if (container == null) {
                container = namespace;
                if (show == Vfs.Show.COLLECTIONS) {
                    show = Vfs.Show.ROOT_COLLECTIONS;
                }
            }

            List names = new ArrayList();
            switch (VfsShowSwitchMap.CASE_OF[show.ordinal()]) {
            case 1:
                if (vfs.getPath() == null || path != null) {
                    listNamespaces(namespace, out, names);
                }
                listAssets(namespace, container, true, true, out, names);
                break;
            case 2:
            case 4:
                listAssets(namespace, container, true, false, out, names);
                break;
            case 3:
                listNamespaces(namespace, out, names);
                break;
            case 5:
                listAssets(namespace, container, false, true, out, names);
                break;
            default:
                break;
            }
            return toList(names);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void listNamespaces(String namespace, PrintStream out, List names) throws Throwable {
        XmlBuilder b = RequestPool.acquire();
        XmlElement r;
        try {
            b.add("namespace", null, namespace);
            r = vfs.client.execute(null, "asset.namespace.list", b.document(), (ServiceInput) null, null, null);
        } finally {
            RequestPool.release(b);
        }
        XmlElement parent = r == null ? null : r.element("namespace", false);
        List children = parent == null ? null : parent.elements("namespace");
        if (children == null) {
            return;
        }
        for (Object o : children) {
            String name = ((XmlElement) o).getValue();
            out.println("namespace " + name);
            names.add(name);
        }
    }

    /**
     * Pages through the assets of the namespace (asset.query get-meta, idx/cursor) and lists
     * those directly in the container: the namespace itself, or a collection path.
     */
    private void listAssets(String namespace, String container, boolean collections, boolean assets,
            PrintStream out, List names) throws Throwable {
        String parent = container.endsWith("/") && container.length() > 1
                ? container.substring(0, container.length() - 1) : container;
        long idx = 1;
        while (idx > 0) {
            XmlBuilder b = RequestPool.acquire();
            XmlElement r;
            try {
                b.add("where", null, "namespace='" + StringUtils.escapeSingleQuoted(namespace) + "'");
                b.add("idx", idx);
                b.add("action", null, "get-meta");
                r = vfs.client.execute(null, "asset.query", b.document(), (ServiceInput) null, null, null);
            } finally {
                RequestPool.release(b);
            }
            if (r == null) {
                break;
            }
            List found = r.elements("asset");
            if (found != null) {
                for (Object o : found) {
                    XmlElement a = (XmlElement) o;
                    String name = a.value("name");
                    String apath = a.value("path");
                    String aparent = apath == null ? namespace : ArchiveStream.getParentPath(apath, "/");
                    if (StringUtils.isEmpty(aparent)) {
                        aparent = "/";
                    }
                    if (!aparent.equals(parent)) {
                        continue;
                    }
                    boolean isCollection = a.getFlag("collection");
                    if (isCollection ? !collections : !assets) {
                        continue;
                    }
                    // An asset without a name is listed (and returned) by its id.
                    out.println((isCollection ? "collection " : "asset ") + a.value("@id") + (name == null ? "" : " " + name));
                    names.add(name == null ? a.value("@id") : name);
                }
            }
            idx = r.longValue("cursor/next", -1L);
        }
    }

    private static String toList(List names) {
        StringBuilder sb = new StringBuilder();
        for (Object o : names) {
            String n = String.valueOf(o);
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(n.isEmpty() || n.matches(".*[\\s{}\"\\\\\\[\\]$;].*") ? "{" + n + "}" : n);
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
