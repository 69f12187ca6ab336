package archive;

import arc.file.matching.FileSystemCompiler;
import arc.shell.Shell;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Shell command "import": uploads local files to the server as assets. An import profile chooses,
 * for each file, whether it is imported and with which type and metadata; without a profile every
 * file is imported. Prints and returns the number of files imported (counted only, in a dry run).
 */
public final class ImportCommand implements Command {

    private final ResolverChain server;

    public ImportCommand(ResolverChain server) {
        this.server = server;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("import: ");
        out.println("\tsynopsis:");
        out.println("\t\tImports a file or directory tree into the server as assets. An import profile chooses what happens to");
        out.println("\t\teach file; without one, every file is imported. Returns the number of files imported.");
        out.println("");
        out.println("\targuments:");
        out.println("\t\t-namespace <ns>  [optional] Namespace the assets are created in (sub-directories become sub-namespaces). Defaults to /.");
        out.println("\t\t-profile <file>  [optional] Import profile. Defaults to the profile that imports every file.");
        out.println("\t\t-nbt <n>         [optional] Number of threads importing. Defaults to 1.");
        out.println("\t\t-dry-run         [optional] Only count the files that would be imported; nothing is sent.");
        out.println("\t\t-verbose         [optional] Print each entry as it is imported.");
        out.println("\t\t-log <file>      [optional] With -verbose, print the entries to this file rather than the output.");
        out.println("\t\t-task <name>     [optional] Name of the server task that reports progress. Defaults to import.");
        out.println("\t\t-skip-errors     [optional] Skip files that cannot be read instead of failing.");
        out.println("\t\t-settle <s>      [optional] Files changed less than this many seconds ago are waited for until they stop changing. Defaults to 30; 0 turns waiting off.");
        out.println("\t\t<path>           The file or directory to import.");
    }

    @Override
    public final String execute(Shell shell, String str, String[] args, PrintStream out) {
        PrintStream log = null;
        try {
            ImportOptions options = new ImportOptions();
            options.defaultName = "/";
            String profileFile = null;
            String logFile = null;
            String path = null;
            int threads = 1;
            long settle = -1;
            boolean dryRun = false;
            boolean verbose = false;
            for (int i = 0; args != null && i < args.length; i++) {
                String arg = args[i];
                if (arg.equals("-dry-run")) {
                    dryRun = true;
                } else if (arg.equals("-verbose")) {
                    verbose = true;
                } else if (arg.equals("-skip-errors")) {
                    options.failFast = false;
                } else if (arg.equals("-namespace") || arg.equals("-profile") || arg.equals("-nbt") || arg.equals("-log")
                        || arg.equals("-task") || arg.equals("-settle")) {
                    if (i + 1 >= args.length) {
                        throw new Exception("import: " + arg + " expects a value");
                    }
                    String value = args[++i];
                    if (arg.equals("-namespace")) {
                        options.defaultName = value;
                    } else if (arg.equals("-profile")) {
                        profileFile = value;
                    } else if (arg.equals("-log")) {
                        logFile = value;
                    } else if (arg.equals("-task")) {
                        options.mode = value;
                    } else if (arg.equals("-settle")) {
                        try {
                            settle = Long.parseLong(value) * 1000;
                        } catch (NumberFormatException e) {
                            throw new Exception("import: invalid settle time, expected seconds, found: " + value);
                        }
                    } else {
                        try {
                            threads = Integer.parseInt(value);
                        } catch (NumberFormatException e) {
                            throw new Exception("import: invalid number of threads, expected integer, found: " + value);
                        }
                        if (threads < 1) {
                            throw new Exception("import: invalid number of threads. Must be >= 1, found: " + threads);
                        }
                    }
                } else if (arg.startsWith("-")) {
                    throw new Exception("import: unknown option: " + arg);
                } else if (path == null) {
                    path = arg;
                } else {
                    throw new Exception("import: unexpected argument: " + arg);
                }
            }
            if (path == null) {
                throw new Exception("import: expected the file or directory to import");
            }
            File root = new File(path).getAbsoluteFile();
            if (!root.exists()) {
                throw new Exception("import: no such file or directory: " + path);
            }
            // extract archive and "file is archive" find archive formats by extension
            ArchiveInitializer.registerArchives();
            Profile profile = profileFile == null ? Profile.DEFAULT : Profile.load(new File(profileFile));
            FileSystemCompiler compiler = new FileSystemCompiler(root, profile, threads);
            if (settle >= 0) {
                compiler.settleDelay = settle;
            }
            AssetImporter importer = new AssetImporter(compiler, options);
            importer.dryRun = dryRun;
            importer.verbose = verbose;
            if (verbose) {
                importer.log = logFile == null ? out : (log = new PrintStream(new FileOutputStream(logFile), true));
            }
            Object count = server.execute(importer);
            out.println(count + (dryRun ? " file(s) would be imported" : " file(s) imported"));
            return String.valueOf(count);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        } finally {
            if (log != null) {
                log.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
