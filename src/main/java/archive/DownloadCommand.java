package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.shell.Shell;

import java.io.File;
import java.io.PrintStream;

/**
 * Aterm command that downloads the assets of a namespace (and its sub-namespaces), or those a
 * query selects, into a local directory, as an export profile says.
 */
public final class DownloadCommand implements Command {

    private final ResolverChain chain;

    public DownloadCommand(ResolverChain chain) {
        this.chain = chain;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("download: ");
        out.println("\tsynopsis:");
        out.println("\t\tDownloads the content of the assets in a namespace and its sub-namespaces (or of the assets a query selects) to a local directory.");
        out.println("\t\tWithout a profile every asset with content is written, named by its asset name, into the directory. The result is the number of files written.");
        out.println();
        out.println("\tusage:");
        out.println("\t\tdownload [-profile <file>] [-meta] [-where <query>] [-nbt <threads>] [-v] <namespace> <directory>");
        out.println();
        out.println("\targuments:");
        out.println("\t\t-profile    An export profile file (see the README) naming which assets go where.");
        out.println("\t\t-meta       Without a profile: also write <name>.meta.xml with each asset's metadata.");
        out.println("\t\t-where      Download the assets this query selects instead of walking the namespace.");
        out.println("\t\t-nbt        Number of download threads. Defaults to 1.");
        out.println("\t\t-v          Print each asset as it is downloaded.");
        out.println("\t\tnamespace   The (absolute) namespace to download.");
        out.println("\t\tdirectory   The local directory to write into. It is created when missing.");
    }

    @Override
    public final String execute(Shell shell, String command, String[] args, PrintStream out) {
        try {
            String profileFile = null;
            String where = null;
            boolean meta = false;
            boolean verbose = false;
            int threads = 1;
            String namespace = null;
            String directory = null;
            for (int i = 0; args != null && i < args.length; i++) {
                String a = args[i];
                if (a.equals("-profile") && i + 1 < args.length) {
                    profileFile = args[++i];
                } else if (a.equals("-where") && i + 1 < args.length) {
                    where = args[++i];
                } else if (a.equals("-nbt") && i + 1 < args.length) {
                    threads = Integer.parseInt(args[++i]);
                } else if (a.equals("-meta")) {
                    meta = true;
                } else if (a.equals("-v")) {
                    verbose = true;
                } else if (namespace == null && !a.startsWith("-")) {
                    namespace = a;
                } else if (directory == null && !a.startsWith("-")) {
                    directory = a;
                } else {
                    throw new Exception("Invalid usage: expected 'download [-profile <file>] [-meta] [-where <query>] [-nbt <threads>] [-v] <namespace> <directory>'");
                }
            }
            if (directory == null) {
                throw new Exception("Invalid usage: expected 'download [-profile <file>] [-meta] [-where <query>] [-nbt <threads>] [-v] <namespace> <directory>'");
            }
            if (!namespace.startsWith("/")) {
                namespace = "/" + namespace;
            }

            BuildProfile profile;
            if (profileFile != null) {
                profile = BuildProfile.load(new File(profileFile));
            } else {
                // The built-in default: one enabled construct that takes every asset.
                DefaultTypeDescriptor all = new DefaultTypeDescriptor(null);
                all.enabled = true;
                if (meta) {
                    all.exportOptions = new ExportOptions(false, true, null);
                }
                profile = new BuildProfile("default", "Consumes all assets", all);
            }

            File dir = new File(directory).getAbsoluteFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new Exception("Cannot create the directory '" + dir + "'");
            }

            Entry root = new Entry(ArchiveStream.getBaseName(namespace, "/"), true);
            root.namespace = namespace;
            root.query = where;
            ReadableSource source;
            if (where != null) {
                FlatAssetIterator it = new FlatAssetIterator(root);
                chain.execute(it);
                source = it;
            } else {
                NamespaceAssetIterator it = new NamespaceAssetIterator(root);
                chain.execute(it);
                source = it;
            }

            ObjectRefCompiler compiler = new ObjectRefCompiler(root, profile, threads);
            ExportSettings settings = new ExportSettings();
            settings.file = dir;
            ProcessingJob job = new ProcessingJob(compiler, settings, source);
            if (verbose) {
                job.setLog(true, out);
            }
            Object count = chain.execute(job);
            out.println("Downloaded " + count + " file(s) to " + dir.getPath());
            return String.valueOf(count);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
