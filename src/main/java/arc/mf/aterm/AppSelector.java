/*
 * Command-line entry point that picks a tool by the --app option and hands it the other arguments.
 * With no arguments, or no --app, control goes to aterm.main with the arguments unchanged.
 * Otherwise archive types are registered, every --app pair is removed, and the name picks a tool,
 * matched without regard to case. An unknown name prints usage and exits with status 1, while
 * --help prints usage to standard output and exits with status 0.
 */
package arc.mf.aterm;

import archive.ContentEntry;
import archive.DecryptTool;
import archive.EntryInfo;
import archive.IoTester;
import archive.ListUtil;
import archive.ZipStreamEntry;
import arc.archive.aar;
import arc.encrypt.Encrypt;
import arc.mf.command.Execute;
import arc.mf.test.Script;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

public class AppSelector {

    /**
     * Scans the arguments twice: first to find the application name and --help, then to build the
     * list without the --app pairs. If --app appears more than once the last value wins, so "--app
     * diff --app aterm x" runs aterm with "x". The first scan exits at whichever of --help or a
     * dangling --app it meets first. "--app --help" takes "--help" as the name and fails as an
     * unknown application.
     */
    public static void main(String[] args) {

        // Empty arguments start the graphical terminal through aterm.main.
        if (args == null || args.length == 0) {
            aterm.main(args);
            return;
        }
        
        // aterm.main passes non-empty arguments to Execute.main without registering archive types,
        // so this call covers both the aterm tool and every other tool below.
        aterm.registerArchives();
        String app = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("--app")) {
                if ((i + 1) < args.length) {
                    // Pre-incrementing consumes the value, so it is never tested as an option
                    // itself.
                    app = args[++i];
                } else {
                    System.err.println("Error: missing application name.");
                    printUsage(System.err);
                    System.exit(1);
                }
            } else if (args[i].equalsIgnoreCase("--help")) {
                printUsage(System.out);
                System.exit(0);
            }
        }
        // Without --app, every argument is kept, and aterm.main gives the non-empty list to
        // Execute.main.
        if (app == null) {
            aterm.main(args);
            return;
        }
        String[] _args = args;
        // Every --app pair is removed. The remaining arguments keep their order.
        args = new String[_args.length];
        int j = 0;
        for (int i = 0; i < _args.length; i++) {
            if (_args[i].equalsIgnoreCase("--app")) {
                // Skips the value after --app. A trailing --app cannot reach here, because the
                // first scan exits on it. For example, "--app diff a b" becomes "a b".
                i++;
            } else {
                args[j++] = _args[i];
            }
        }
        // Trims the array to the j arguments actually kept.
        args = Arrays.copyOf(args, j);
        if (app.equalsIgnoreCase("aterm")) {
            aterm.main(args);
        } else if (app.equalsIgnoreCase("diff")) {
            // diff needs exactly two paths; a wrong count or a missing file exits with status 1,
            // naming the absolute path.
            if (args.length != 2) {
                System.err.println("Usage: arc.diff.OctetDiff < file a> < file b>");
                System.exit(1);
            }
            File f0 = new File(args[0]);
            File f1 = new File(args[1]);
            if (!f0.exists()) {
                System.err.println("arc.diff.OctetDiff: error: File not found: "
                        + f0.getAbsolutePath());
                System.exit(1);
            }
            if (!f1.exists()) {
                System.err.println("arc.diff.OctetDiff: error: File not found: "
                        + f1.getAbsolutePath());
                System.exit(1);
            }
            try {
                // Output appears only when the offset is not -1, so an offset of -1 prints nothing
                // and exits normally. Any failure prints a stack trace and exits with status 1.
                long offset = ContentEntry.diffOffset(f0, f1);
                if (offset != -1) {
                    System.out.println("Files differ at offset: " + offset);
                }
            } catch (Throwable t) {
                System.err.println("arc.diff.OctetDiff: error:");
                t.printStackTrace();
                System.exit(1);
            }
        } else if (app.equalsIgnoreCase("exec")) {
            // exec and execute both pass a null command and so behave the same. script and import
            // pass "source" and "import" as the command.
            Execute.execute(null, args);
        } else if (app.equalsIgnoreCase("execute")) {
            Execute.execute(null, args);
        } else if (app.equalsIgnoreCase("script")) {
            Execute.execute("source", args);
        } else if (app.equalsIgnoreCase("import")) {
            Execute.execute("import", args);
        } else if (app.equalsIgnoreCase("test")) {
            Script.main(args);
        } else if (app.equalsIgnoreCase("encrypt")) {
            Encrypt.main(args);
        } else if (app.equalsIgnoreCase("snapshot")) {
            ListUtil.run(args);
        } else if (app.equalsIgnoreCase("aar")) {
            aar.main(args);
        } else if(app.equalsIgnoreCase("copy")){
        	ZipStreamEntry.main(args);
       } else if(app.equalsIgnoreCase("io")){
        	IoTester.run(args);
       } else if(app.equalsIgnoreCase("pencrypt")){
        	DecryptTool.main(args);
        } else if (app.equalsIgnoreCase("fsplit")) {
            EntryInfo.run(args);
        } else {
            System.err.println("Error: invalid application name: " + app);
            printUsage(System.err);
            System.exit(1);
        }
    }

    /**
     * Takes the stream as a parameter so --help writes to standard output and errors write to
     * standard error.
     */
    private static void printUsage(PrintStream out) {
        out.println("Usage:");
        out.println();
        out.println("% java -jar aterm.jar --help");
        out.println("% java [<properties>] -jar aterm.jar --app app <application args>");
        out.println();
        out.println("Properties:");
        out.println();
        out.println("  -Dmf.sid=<session id>        Use a precreated session identifier.");
        out.println("  -Dmf.host=<host>             Set the connection host.");
        out.println("  -Dmf.port=<port>             Set the connection port.");
        out.println("  -Dmf.transport=<transport>   One of: [http, https, tcpip, https-trusted, https-untrusted]");
        out.println("  -Dmf.domain=<domain>         The login domain.");
        out.println("  -Dmf.user=<user>             The login user.");
        out.println("  -Dmf.password=<password>     The login passord.");
        out.println();
        out.println("  It is preferable to put the above settings, if any, into a configuration file so that sensitive information");
        out.println("  is not displayed on the command line. A configuration file is referred to as follows:");
        out.println();
        out.println("  -Dmf.cfg=<config file>       Location of a configuration file containing connection details.");
        out.println();
        out.println("  The structure of a configuration file is as follows:");
        out.println();
        out.println("  # Comment line");
        out.println("  host=<host>");
        out.println("  port=<port>");
        out.println("  transport=<transport>");
        out.println();
        out.println("  # Login using domain/user/password:");
        out.println("  domain=<domain>");
        out.println("  user=<user>");
        out.println("  password=<password>");
        out.println();
        out.println("  # Login using a token:");
        out.println("  token.app=<token applications>");
        out.println("  token=<token>");
        out.println();
        out.println("  # Optional proxy settings:");
        out.println("  proxy.host=<host>");
        out.println("  proxy.port=<port>");
        out.println("  proxy.user=<user>");
        out.println("  proxy.password=<password>");
        out.println();
        out.println("  # Reference to a file containing a precreated session:");
        out.println("  sid.file.path=< file>");
        out.println();
        out.println("  # Log the output of the session to a file:");
        out.println("  console.log.file=< file>");
        out.println();
        out.println("Arguments: ");
        out.println("   --help  Displays this help.");
        out.println();
        out.println("   --app <application>");
        out.println();
        out.println("     Selects an application. Applications are:");
        out.println();
        out.println("       aterm    Graphical command line terminal for Mediaflux. (default)");
        out.println();
        out.println("       aar      Examplesoft Archive (AAR) list, extract tool.");
        out.println("       diff     Detect whether or not two files are the same. If not outputs the difference offset.");
        out.println("       encrypt  Encrypt/decrypt data. Uses password based cipher.");
        out.println("       exec     Command line client for Mediaflux - executes specified command: [logon,execute,import,service,script,logoff,help].");
        out.println("       execute  Execute the given Mediaflux command (equivalent of: 'exec execute')");
        out.println("       pencrypt Check/decrypt data encrypted using persistent encryption. Uses password based cipher.");
        out.println("       import   Execute the import command within aterm.");
        out.println("       io       Perform I/O testing.");
        out.println("       test     Executes the given (test) script as a Mediaflux client.");
        out.println("       script   Executes the given TCL script as a Mediaflux client.");
        out.println("       snapshot Snapshot the state of one or more file systems.");
        out.println("       fsplit   Split/join a file at some boundary.");
        out.println();
        out.println("     If no application is selected, defaults to 'aterm'.");
    }

}
