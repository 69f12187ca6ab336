/*
 * Runs one or more semicolon-separated commands from the command line against a remote server and
 * ends the process with an exit code. execute parses the arguments into ParsedCommand entries and
 * handles -token/-app prefixes, -help, version, nogui, logon and logoff itself. Every other
 * command goes through runCommand, which reuses a single connection across the commands of one run
 * and opens it on first use through connectWithConsole. runCommand builds a CommandSet of default
 * and remote commands and looks the name up. If the lookup fails, it clears the server's services,
 * rebuilds the set and evaluates the command as a Tcl string.
 */
package arc.mf.command;

import archive.ContentEntry;
import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import archive.CommandRegistry;
import archive.LogoffCommand;
import archive.LogonCommand;
import archive.ConnectionParams;
import archive.IdentityCredentials;
import archive.AbstractServerConnection;
import arc.mf.aterm.ExInvalidArgument;
import arc.mf.aterm.aterm;
import arc.mf.client.Configuration;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.network.HostAddress;
import archive.RefreshCommand;
import archive.ParsedCommand;
import archive.TeePrintStream;
import archive.CommandSet;
import archive.Command;
import archive.CommandContext;
import archive.ManifestInfo;
import archive.StringUtils;
import arc.shell.ExUnknownCommand;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.Console;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Has no fields; the single instance made in execute exists only to call runCommand, so nothing
 * carries over between commands except the connection that execute passes back in.
 */
public class Execute {

    /**
     * Sets the JAXP TransformerFactory property before any XML work, registers archives and
     * initialises host addressing, then passes a null name so the first argument is taken as the
     * command.
     */
    public static void main(String args[]) {
        System.setProperty("javax.xml.transform.TransformerFactory",
                "net.sf.saxon.TransformerFactoryImpl");
        aterm.registerArchives();
        HostAddress.initialize();
        execute(null, args);
    }

    /**
     * A null name, or exec, execute or service, means args already start with the command name;
     * any other name is put in front of args. The method never returns normally: each path ends in
     * System.exit.
     */
    public static void execute(String name, String[] args) {
        try {
            String command = name;

            /*
             * supported options:
             * <command> [ command-args ] ; <command> [ command-args ] ; ...
             * -token <identity> <command> [ command-args ]
             * -token <identity> -app <app> <command> [command-args]
             * version
             * -help
             * nogui
             * help [ command ]
             * Execute exec|execute|service <command> [ command-args ]
             */

            Execute exec = new Execute();

            /*
             * any other command name is prepended to its arguments
             */
            if (command != null && !command.equals("exec")
                    && !command.equals("execute") && !command.equals("service")) {
                if (args == null) {
                    throw new ExInvalidArgument(
                            "Missing command: usage: Execute <command> [command args]");
                }
                // Example: name "ls" with args {"-a"} becomes argv {"ls", "-a"}.
                String[] argv = new String[args.length + 1];
                int i = 0;
                argv[i++] = command; // this is the first cmd name "cmd"
                for (String arg : args) {
                    argv[i++] = arg;
                }
                args = argv;
            }

            if (args.length <= 0) {
                throw new ExInvalidArgument(
                        "Execute expects the name of the command followed by any command arguments, if required");
            }

            // Auto-logon starts off; runCommand switches it on only for "help <name>".
            RemoteServer.setSessionOnly(false);
            RemoteServer.setAutoLogon(false);
            // Shared by every command of this run: it starts null, runCommand opens it on first
            // use, and its return value replaces it for the next command.
            AbstractServerConnection cxn = null;
            String tokenIdentity = null;
            String tokenApp = null;

            {
                List<ParsedCommand> commands = new ArrayList<ParsedCommand>();
                int argc = 0;
                int argi = argc;
                // Splits on ";" tokens. Example: {"a","x",";","b"} gives argi 0 to name "a", scans
                // argj from 1 to the ";" at 2 and copies the range between them as a's arguments;
                // argi then becomes 3, and "b" at the end gets null arguments.
                while (argi < args.length) {
                    name = args[argi++];
                    /*
                     * allow semicolon separated commands
                     */
                    int argj = argi;
                    if (argj < args.length) {
                        while (argj < args.length && !args[argj].equals(";")) {
                            argj += 1;
                        }
                        // A command directly followed by ";" has no arguments, so it gets null
                        // rather than an empty range.
                        String[] cargs = argi == argj ? null
                                : archive.ContentEntry.copyRange(args, argi,
                                        argj);
                        commands.add(new ParsedCommand(name, cargs));
                    } else {
                        commands.add(new ParsedCommand(name, null));
                    }
                    // Steps past the ";" so that the next token is read as a command name.
                    argi = argj + 1;
                }

                for (ParsedCommand command2 : commands) {
                    name = command2.name;
                    String[] cargs = command2.args;

                    // Example: "-token ID -app A cmd x" has length 5. tokenIdentity becomes ID,
                    // "-app" gives tokenApp A at i=3, the name becomes cmd at i=4, and cargs
                    // becomes the copy from 4 to 5, i.e. {"x"}. Both token values stay set for the
                    // rest of the run, but runCommand only uses them when it opens the connection.
                    if (name.equals("-token")) {
                        int length = archive.ContentEntry.countOf(cargs);
                        if (length <= 0) {
                            throw new ExInvalidArgument(
                                    "-token option missing token");
                        }
                        int i = 0 + 1;
                        tokenIdentity = cargs[0];
                        if (length < (i + 1)) {
                            throw new ExInvalidArgument(
                                    "Execute expects the name of the command followed by any command arguments, if required");
                        }
                        name = cargs[i++];
                        if (name.equals("-app")) {
                            if (length < (i + 1)) {
                                throw new ExInvalidArgument(
                                        "-app option missing application");
                            }
                            tokenApp = cargs[i++];
                            if (length < (i + 1)) {
                                throw new ExInvalidArgument(
                                        "Execute expects the name of the command followed by any command arguments, if required");
                            }
                            name = cargs[i++];
                        }
                        // When the command name was the last token, the command gets null
                        // arguments instead of an empty copy.
                        if (length == i) {
                            cargs = null;
                        } else {
                            cargs = archive.ContentEntry.copyRange(cargs, i,
                                    cargs.length);
                        }
                    }

                    if (name.equals("-help")) {
                        PrintStream out = System.out;
                        out.println("Usage:");
                        out.println();
                        out.println("  Execute <command> [<command args>]");
                        out.println();
                    } else if (name.equals("version")) {
                        System.out.println(ManifestInfo.getInstance().getValue(
                                "version"));
                    } else {
                        // With no arguments, nogui starts the interactive loop and moves on to the
                        // next command. Otherwise its first argument becomes the command name and
                        // goes straight to runCommand, because the logon and logoff branches below
                        // are not checked again.
                        if (name.equals("nogui")) {
                            int length = archive.ContentEntry.countOf(cargs);
                            if (length <= 0) {
                                runInteractiveConsole();
                                continue;
                            }
                            int i = 0;
                            name = cargs[i++];
                            cargs = archive.ContentEntry.copyRange(cargs, i,
                                    cargs.length);
                        } else if ("logon".equals(name)) {
                            // Logon uses its own connection from the loaded configuration and a
                            // fresh Shell on stdout. The shared cxn is left untouched, so a later
                            // command still opens its own connection.
                            Configuration configuration = Configuration.load();
                            AbstractServerConnection cxnLogon = connectWith(configuration);
                            String[] cmdArgs = cargs; // copy
                            String cmdName = name; // copy

                            Shell shell = new Shell(System.out);
                            archive.LogonCommand logon = new archive.LogonCommand(
                                    new archive.ServerConnector(cxnLogon));
                            logon
                                    .execute(shell, cmdName, cmdArgs,
                                            shell.out);
                            continue;
                        } else if ("logoff".equals(name)) {
                            String cmdArgs[] = cargs; // copy
                            String cmdName = name; // copy
                            // Session-only mode is switched on here and stays on for the rest of
                            // the run. If logonSession returns null because the stored session is
                            // invalid, logoff is skipped without output.
                            RemoteServer.setSessionOnly(true);
                            AbstractServerConnection cxnLogoff = logonSession(false);
                            if (cxnLogoff != null) {
                                Shell shell = new Shell(System.out);
                                archive.LogoffCommand logoff = new archive.LogoffCommand(
                                        new archive.ServerConnector(cxnLogoff));
                                logoff.execute(shell, cmdName, cmdArgs,
                                        shell.out);
                            }
                            continue;
                        }

                        // runCommand returns null when no connection could be made, so the next
                        // command tries to connect again.
                        cxn = exec.runCommand(cxn, tokenIdentity, tokenApp,
                                name, cargs);
                    }
                }
            }
        } catch (ServerClient.ExAuthenticationFailure ex) {
            // Exit codes: 2 for an authentication failure, 3 for an invalid session, 1 with a
            // stack trace for any other error, and 0 once all commands have run.
            System.exit(2);
        } catch (ServerClient.ExSessionInvalid ex) {
            System.exit(3);
        } catch (Throwable ex) {
            ex.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * Wraps stdout in an autoflushing UTF-8 stream. If that stream cannot be created, it warns and
     * falls back to the plain System.out.
     */
    private static PrintStream createUtf8Output() {
        try {
            return new PrintStream(System.out, true, "UTF-8");
        } catch (Throwable e) {
            System.out.println("WARNING: could not create output stream: "
                    + e.getMessage());
            return System.out;
        }
    }

    /**
     * Needs a console and a connection and returns quietly if either is missing. The finally block
     * closes the connection whether the loop ends on end of input or on exit/quit.
     */
    private static void runInteractiveConsole() {

        /*
         * get the console
         */
        java.io.Console console = System.console();
        if (console == null) {
            System.err.println("aterm: cannot access console");
            return;
        }

        /*
         * ensure a server connection
         */
        AbstractServerConnection cxn = connectWithConsole(console, true);
        if (cxn == null) {
            return;
        }

        try {

            /*
             * create and run a command shell
             */
            RemoteServer server = ContentEntry.serverOf(cxn);

            /*
             * create prompt from server host/port
             */
            String prompt = null;
            try {
                // Example: host h on port 8443 gives the prompt "[h:8443] aterm> ". If the host or
                // port cannot be read, prompt stays null and only "aterm> " is shown.
                prompt = String.format("%s:%s", server.host.toString(), server
                        .getPort());
            } catch (Throwable e) {
                // prompt stays without a server prefix
            }

            //
            // create shell instance
            //
            Shell shell = new Shell(createUtf8Output());

            /*
             * configure the shell set up server features
             */
            configureShell(shell, server, cxn);

            /*
             * loop
             */
            while (true) {
                String evalTcl = console.readLine("%s%s> ",
                        prompt != null ? String.format("[%s] ", prompt) : "",
                        "aterm");
                // readLine returns null at end of input, which ends the loop.
                if (evalTcl == null) {
                    break;
                }
                // The input is trimmed and compared without regard to case. The return still runs
                // the finally block that closes the connection.
                if (evalTcl.trim().equalsIgnoreCase("exit")
                        || evalTcl.trim().equalsIgnoreCase("quit")) {
                    return;
                }

                //
                // eval input
                //
                try {
                    // A failing line only prints its message, and the loop keeps reading.
                    shell.evalTcl(evalTcl);
                } catch (Throwable e) {
                    console.printf("error: %s\n", e.getMessage());
                }
            }
        } finally {
            cxn.close();
        }
    }

    /**
     * Registers the default commands, then every remote service (a null name selects no single
     * service), then srefresh. The shell's existing commands are cleared first, so it holds only
     * this set.
     */
    private static void configureShell(Shell shell, RemoteServer server,
            AbstractServerConnection cxn) {

        // register the default commands
        CommandRegistry registry = CommandRegistry.create(cxn);
        registry.registerDefaults();

        // register the server's services
        registry.registerRemote(server, cxn, null);

        /*
         * The srefresh method.
         */
        registry.register("srefresh", new RefreshCommand(server, cxn));

        CommandSet local = registry.commands;

        //
        // attach command set
        //
        shell.clearCommands();
        shell.addCommands(local.asMap());
    }

    /**
     * Works in up to three stages: configuration from system properties, then a
     * host/port/transport prompt if no connection was made, then a domain/user/password prompt
     * until logon succeeds. With connectOnly false, it returns straight after connectWith without
     * any session or credential logon.
     */
    private static AbstractServerConnection connectWithConsole(
            java.io.Console console, boolean connectOnly) {

        Configuration configuration = null;

        try {
            // A configuration error is reported but not fatal. configuration stays null, and the
            // host prompt below takes over.
            configuration = Configuration.loadFromSystemProperties(false);
        } catch (Throwable e) {
            // don't print trace here...just pass the message
            if (console == null) {
                System.err
                        .println("Configuration (file) issue: "
                                + e.getMessage());
            } else {
                console.printf("config error: %s\n", e.getMessage());
            }
        }

        String domain = null;
        String user = null;
        String password = null;
        AbstractServerConnection cxn = null;

        if (configuration != null) {
            try {
                /*
                 * create default session connection
                 */

                domain = configuration.domain;
                user = configuration.user;
                password = configuration.password;

                cxn = connectWith(configuration);
                // runCommand passes false here when a token identity is given, and then sets
                // delegate credentials on the connection instead of logging on.
                if (!connectOnly) {
                    return cxn;
                }

                if (cxn != null && !cxn.isConnected()) {
                    /*
                     * look for a session id
                     */
                    String sessionID = System.getProperty("mf.sid");
                    // The mf.sid system property takes precedence over a session id stored with
                    // the configuration.
                    if (sessionID == null) {
                        sessionID = configuration.readSid();
                    }
                    if (sessionID != null) {
                        /*
                         * try the sessionID
                         */
                        cxn.logonWithToken(sessionID);
                    }
                }
            } catch (Throwable e) {
                // Any failure while connecting from the configuration returns null without falling
                // back to the prompts.
                if (console == null) {
                    System.out.println("error: " + e.getMessage());
                } else {
                    console.printf("error: %s\n", e.getMessage());
                }
                return null;
            }
        }

        /*
         * prompt to create a session server if it failed to create above
         */
        if (cxn == null) {

            /*
             * no console? bail out
             */
            if (console == null) {
                // This AssertionError is a Throwable, so in a run started by execute it ends the
                // process with code 1.
                throw new AssertionError("Interactive console disabled");
            }

            boolean tryAgain = true;
            while (tryAgain) {
                String readLine = null;
                // Empty input defaults the host to localhost.
                while (StringUtils.isEmpty(readLine)) {
                    readLine = console.readLine("%s", "Host [localhost]: ");
                    if (StringUtils.isEmpty(readLine)) {
                        readLine = "localhost";
                    }
                }

                String portStr = null;
                int port = 0;
                // Empty input defaults the port to 80. Non-numeric input prints the parse error,
                // and a value of zero or below is rejected; either way the prompt repeats.
                while (StringUtils.isEmpty(portStr)) {
                    portStr = console.readLine("%s", "Port [80]: ");
                    try {
                        if (StringUtils.isEmpty(portStr)) {
                            portStr = "80";
                        }
                        port = Integer.parseInt(portStr);
                        if (port <= 0) {
                            console
                                    .printf("error: port number must be in range [1..65536]\n");
                            portStr = null;
                        }
                    } catch (Throwable e) {
                        console.printf("%s\n", e.getMessage());
                        portStr = null;
                    }
                }

                /*
                 * get transport protocol
                 */
                String transport;
                // Only the suggested default depends on the port: 443 suggests https, and every
                // other port suggests http.
                switch (port) {
                case 80:
                    transport = "http";
                    break;
                case 443:
                    transport = "https";
                    break;
                default:
                    transport = "http";
                    break;
                }

                String x = console.readLine("%s [%s]: ", "Transport", transport);
                if (StringUtils.isEmpty(x)) {
                    x = transport;
                }
                boolean requestSession = false;
                // requestSession is true only when the answer is "https" in any case. Any other
                // answer, including "http", leaves it false.
                if (x.equalsIgnoreCase("https")) {
                    requestSession = true;
                }

                RemoteServer server = new RemoteServer(readLine, port, true,
                        requestSession);
                // If creating the session fails, the whole host/port/transport prompt starts
                // again.
                try {
                    cxn = server.getSession();
                    tryAgain = false;
                } catch (Throwable e) {
                    console.printf("error: %s\n", e.getMessage());
                }
            }
        }

        // The prompt is skipped when there is no connection or when it is already logged on.
        if (cxn == null || cxn.isConnected()) {
            return cxn;
        }

        if (console == null) {
            throw new AssertionError("Interactive console disabled");
        }

        // Loops until logon succeeds. The domain branch uses continue, so the domain is asked for
        // again until it is non-empty before the user is asked for.
        while (true) {
            if (StringUtils.isEmpty(domain)) {
                domain = console.readLine("%s", "Domain: ");
                continue;
            }
            while (StringUtils.isEmpty(user)) {
                user = console.readLine("%s", "User: ");
            }
            while (StringUtils.isEmpty(password)) {
                char[] arr = console.readPassword("%s", "Password: ");
                if (arr != null) {
                    password = new String(arr);
                    // The password chars are copied into a String and then overwritten with spaces
                    // in the array.
                    Arrays.fill(arr, ' ');
                }
            }

            try {
                cxn.logon(domain, user, password);
                cxn.setCompressOutput(true);
                return cxn;
            } catch (Throwable e) {
                console.printf("error: %s\n", e.getMessage());
                // After a failed logon all three values are cleared, so the next pass asks for
                // each of them, including any that came from the configuration.
                domain = null;
                user = null;
                password = null;
            }
        }
    }

    /**
     * Opens the connection once if needed, builds a command set for the name, and either runs the
     * command found or, failing that, evaluates the command as Tcl against a freshly loaded set.
     * It returns the connection for the next command, or null if none could be made.
     */
    private AbstractServerConnection runCommand(AbstractServerConnection cxn,
            String tokenIdentity, String tokenApp, String name, String[] cargs)
            throws ConstructMetadata.ConstructMetadataException,
            FileSystemCompiler.ExTerminated, ServerClient.ExServer,
            XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode,
            ExSyntaxError, XPath.ExInvalid, IOException, InterruptedException,
            NoSuchAlgorithmException, CertificateEncodingException {
        String cname = name;

        /*
         * connect on first use
         */
        if (cxn == null) {
            // connectOnly is true only without a token identity. A token run skips session id and
            // credential logon and relies on the delegate credentials set below.
            cxn = connectWithConsole(System.console(), tokenIdentity == null);
            if (cxn == null) {
                return null;
            }
            if (tokenIdentity != null) {
                IdentityCredentials crec = new IdentityCredentials(tokenApp,
                        tokenIdentity);
                cxn.delegate = crec;
            }
        }

        /*
         * create and run a command shell
         */
        Shell shell = new Shell(new archive.TeePrintStream(new PrintStream(
                System.out, true, "UTF-8")));

        /*
         * make sure we use describeServices call to load service descriptions
         */
        if (name.equalsIgnoreCase("help")) {
            // "help <name>" loads only that service's description and turns auto-logon on. Plain
            // "help" describes all services. Either way describeServices runs before
            // createCommandSet.
            if (cargs != null && cargs.length > 0) {
                cname = cargs[0];
                RemoteServer.setAutoLogon(true);
            } else {
                cname = null;
            }
            RemoteServer server = ContentEntry.serverOf(cxn);
            server.describeServices(cxn, cname, true);
        } else if (name.equalsIgnoreCase("source")) {
            // source, like plain help, registers all remote services because cname is null.
            cname = null;
        }

        // For ordinary commands cname equals the command name, so it is handed to registerRemote
        // along with the connection.
        CommandSet local = createCommandSet(cxn, cname);

        //
        // attach command set
        //
        shell.addCommands(local.asMap());

        //
        // try the command
        // if it is not found, try looking it up again - no lazy style
        //
        Command command = null;
        try {
            // An unknown command leaves command null, which leads to the reload below.
            command = local.lookup(name);
        } catch (arc.shell.ExUnknownCommand e) {
            // handled below
        }
        /*
         * check for no-lazy
         */
        if (command == null) {
            /*
             * reset services
             */
            RemoteServer server = ContentEntry.serverOf(cxn);
            // Clearing the services forces them to be loaded again. The new set is built with a
            // null cname, so no single service is passed to registerRemote.
            server.clearServices();

            /*
             * create (refresh) command set
             */
            CommandSet local2 = createCommandSet(cxn, null);

            /*
             * set command list
             */
            shell.clearCommands();
            shell.addCommands(local2.asMap());

            /*
             * run
             */
            String eval = name;
            // Builds the Tcl line. Example: name "asset.get" with args {"-id","a b"} gives:
            // asset.get -id "a b". Only an argument containing a space is quoted and escaped.
            if (cargs != null) {
                for (String s : cargs) {
                    if (s.indexOf(' ') == -1) {
                        eval = eval + " " + s;
                    } else {
                        eval = eval + " \""
                                + StringUtils
                                        .escapeDoubleQuoted(s) + "\"";
                    }
                }
            }

            //
            // eval input
            //
            shell.evalTcl(eval);
        } else {
            // Null arguments are passed as an empty array, so commands never see null.
            command.execute(shell, name, cargs == null ? new String[0] : cargs, shell.out);
        }
        return cxn;
    }

    /**
     * Same registration order as configureShell (defaults first, then remote services), but cname
     * is passed on to registerRemote and srefresh is not added.
     */
    private static CommandSet createCommandSet(AbstractServerConnection cxn,
            String cname) {
        CommandRegistry registry = CommandRegistry.create(cxn);

        /*
         * register the default commands
         */
        registry.registerDefaults();

        /*
         * register the server's services
         */
        registry.registerRemote(ContentEntry.serverOf(cxn), cxn, cname);

        return registry.commands;
    }

    /**
     * Returns true only if server.ping returns. Any Throwable counts as unreachable.
     */
    private static boolean pingServer(AbstractServerConnection scn) {
        try {
            scn.invokeService("server.ping");
            return true;
        } catch (Throwable ex) {
            return false;
        }
    }

    /**
     * Connects from the loaded configuration and logs on with the mf.sid property or the stored
     * session id. It pings only when configuration.session is set, and a fresh logon happens only
     * when that ping fails. With no session id it returns the connection without logging on, and
     * an invalid session id gives null.
     */
    private static AbstractServerConnection logonSession(boolean requestSession)
            throws Throwable {

        /*
         * create default session connection
         */

        Configuration configuration = Configuration.load();
        AbstractServerConnection cxn = connectWith(configuration);
        ConnectionParams cp;
        cp = configuration.session;

        /*
         * get a session connection to finish off this test
         */
        String sessionID = System.getProperty("mf.sid");
        if (sessionID == null) {
            /*
             * look for a session id written to disk in the working directory
             */
            sessionID = configuration.readSid();
        }

        /*
         * set when the session id no longer answers a ping
         */
        boolean logonRequired = false;

        if (sessionID != null) {
            try {
                /*
                 * try the sessionID
                 */
                cxn.logonWithToken(sessionID);
                // Without session parameters there is no ping, so logonRequired stays false and
                // the session id is taken as it is.
                if (cp != null) {
                    /*
                     * ping it here. it will create a session if it fails
                     */
                    logonRequired = !pingServer(cxn);
                }
            } catch (ServerClient.ExSessionInvalid e) {
                return null;
            }
        }

        if (logonRequired) {

            /*
             * try to create a session connection
             */
            boolean tryAgain = true;
            while (tryAgain) {

                String domain = configuration.domain;
                String user = configuration.user;
                String password = configuration.password;
                String token = configuration.token;

                /*
                 * present the console prompt?
                 */
                if (token == null && (domain == null || user == null || password == null)) {
                    /*
                     * get the console
                     */
                    java.io.Console console = System.console();
                    if (console == null) {
                        throw new Exception(
                                "No authentication credentials provided. Specify either "
                                        + "[mf.domain,mf.user,mf.password] or credentials in configuration specified by [mf.cfg]");
                    }

                    while (StringUtils.isEmpty(domain)) {
                        domain = console.readLine("%s", "Domain: ");
                    }
                    while (StringUtils.isEmpty(user)) {
                        user = console.readLine("%s", "User: ");
                    }
                    while (StringUtils.isEmpty(password)) {
                        char[] arr = console.readPassword("%s", "Password: ");
                        if (arr != null) {
                            password = new String(arr);
                            Arrays.fill(arr, ' ');
                        }
                    }

                }

                try {
                    /*
                     * logon, then write the session id to file
                     */
                    String s;
                    // With a token the logon uses the identity and tokenApp from the
                    // configuration; otherwise it uses domain, user and password. Both return the
                    // session id that is used below.
                    if (token == null) {
                        s = cxn.logon(domain, user, password);

                    } else {
                        s = cxn.logonWithIdentity(configuration.tokenApp,
                                token);
                    }

                    /*
                     * write the session identifier
                     */
                    if (configuration.sidFile != null) {
                        // Overwrites the sid file with the session id written by writeUTF, i.e. a
                        // two-byte length followed by modified UTF-8.
                        File file = new File(configuration.sidFile);
                        DataOutputStream str = new DataOutputStream(
                                new FileOutputStream(file));
                        try {
                            str.writeUTF(s);
                        } finally {
                            str.close();
                        }
                    }

                    // The new session id is then used as the connection's token, in the same way
                    // as an id read from the sid file.
                    cxn.logonWithToken(s);
                    /*
                     * got a session connection - we are done
                     */
                    tryAgain = false;
                } catch (Throwable e) {

                    /*
                     * without a console the credentials cannot be asked for
                     * again
                     */
                    java.io.Console console = System.console();

                    // Without a console, or when the token logon was rejected, there is nothing to
                    // re-prompt, so the error goes to the caller.
                    if (console == null || token != null) {
                        // Without a console, or with a rejected token, the logon failure cannot be
                        // retried and goes to the caller.
                        throw e;
                    }

                    // Trace: domain and user stay in the configuration, and the password is
                    // cleared and the session rebuilt. On the next pass only "Password: " is
                    // prompted for, because the other two are non-empty.
                    configuration.password = null;
                    configuration.rebuildSession();
                    console.printf("error: %s\n", e.getMessage());
                }
            }
        }

        /*
         * done...return the connection
         */
        return cxn;
    }

    /**
     * Sets up a log tee when configuration.logFile is set, then connects. The instanceof check
     * stops a second tee from being stacked, since this runs on each connection in a run. The file
     * is opened for appending with autoflush.
     */
    private static AbstractServerConnection connectWith(
            Configuration configuration) throws IOException {
        // console.log.file: what the run prints also goes to that file.
        if (configuration.logFile != null && !(System.out instanceof TeePrintStream)) {
            System.setOut(new TeePrintStream(new PrintStream[] { System.out,
                    new PrintStream(new FileOutputStream(configuration.logFile, true), true) }));
        }
        return RemoteServer.connect(configuration, true);
    }

    /**
     * Public entry to the same setup as configureShell, for callers outside this class.
     */
    public static void setupShell(Shell shell, RemoteServer server,
            AbstractServerConnection cxn) {
        configureShell(shell, server, cxn);
    }

}
