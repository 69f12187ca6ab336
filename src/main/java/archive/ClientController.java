/*
 * Drives an interactive terminal session and registers itself with ConnectionManager and
 * LoggingConfig when built. When a connection is made, execute installs a transfer listener,
 * rebuilds the shell's command table and runs the user's aterm.tcl startup script once. It then
 * refreshes the window through ConnectionUpdater on the Swing event thread. isValidCommand
 * evaluates each typed line in the shell and turns every kind of failure into an error message on
 * the shell's output. The public session and shell fields start null and must be assigned before
 * execute, initCommands, changed or close run, since each of these dereferences one or both.
 */
package archive;

import arc.mf.aterm.Vfs;
import arc.mf.aterm.aterm;
import arc.mf.client.ConnectionSecurityStatus;
import arc.mf.client.RemoteServer;
import arc.mf.client.SecurityRepositories;
import arc.mf.client.ServerClient;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import javax.swing.SwingUtilities;

public final class ClientController implements CompletionSource, LoggingListener, Tag, DialogController {

    public TerminalFrame session;

    public Shell shell;

    private CommandSet commands;

    /**
     * Set once the startup script has run, so later connections through execute do not run
     * aterm.tcl again.
     */
    private boolean loaded;

    public ClientController() {
        this.loaded = false;
        this.session = null;
        this.shell = null;
        ConnectionManager.addListener(this);
        LoggingConfig.addListener(this);
    }

    /**
     * Evaluation and error reporting hold this object's lock, so lines evaluated from different
     * threads don't interleave their output. The result does not depend on how evaluation went: it
     * is false only when the line is exactly "clone" and true otherwise, including lines that
     * failed.
     */
    @Override
    public final boolean isValidCommand(String usr) {
        synchronized (this) {
            try {
                evalTcl(usr);
                shell.out.flush();
            } catch (ServerClient.ExServer server) {
                String message = server.getMessage();
                // A service error's message carries a context section after a "\nContext:\n"
                // marker; everything from the marker on is cut off, so "bad id\nContext:\n..."
                // prints as "error: bad id".
                if (server.errorCode.equals("arc.mf.server.Services$ExServiceError")) {
                    int i = message.indexOf("\nContext:\n");
                    if (i != -1) {
                        message = message.substring(0, i);
                    }
                }
                shell.out.println("error: " + message);
                shell.out.flush();
            } catch (ServerClient.ExIO io) {
                shell.out
                        .println("error: Communication error with server. Please try reconnecting.");
                shell.out.flush();
            } catch (Shell.ExSyntax syntax) {
                shell.out.println("argument(s) syntax error: " + syntax.getMessage());
                shell.out.println("  at: " + Shell.ExSyntax.abbreviate(syntax.text, syntax.position));
                shell.out.flush();
            } catch (InterruptedException ex) {
                shell.out.println("operation interrupted");
                shell.out.flush();
            } catch (Throwable t) {
                // A failure with no message prints its full stack trace; otherwise the class and
                // message are printed, followed by one indented line per cause, walking getCause
                // until it returns null.
                String msg = t.getMessage();
                if (msg == null || msg.length() == 0) {
                    t.printStackTrace(shell.out);
                } else {

                    shell.out.println("error: [" + t.getClass().getName() + "]: " + msg);
                    Throwable cause = t.getCause();
                    while (cause != null) {
                        String causeMsg = cause.getMessage();
                        if (causeMsg == null) {
                            causeMsg = "";
                        }
                        shell.out.println("    -> [" + cause.getClass().getName() + "]: "
                                + causeMsg);
                        cause = cause.getCause();
                    }
                }
                shell.out.flush();
            }
        }
        String command = usr;
        boolean exc = command.equals("clone");
        if (exc) {
            return false;
        } else {
            return true;
        }
    }

    // Shell.evalTcl passes on, undeclared, whatever the evaluated command threw.
    private void evalTcl(String usr) throws ServerClient.ExServer, ServerClient.ExIO, Shell.ExSyntax,
            InterruptedException {
        shell.evalTcl(usr);
    }

    @Override
    public final void attach(Component comp) {
        // A null component is ignored; otherwise its root window is cast to BusyFrame, so a root
        // of any other type raises ClassCastException.
        if (comp != null) {
            BusyFrame bf = (BusyFrame) SwingUtilities.getRoot(comp);
            bf.beginBusy();
        }
    }

    @Override
    public final void detach(Component comp) {
        if (comp != null) {
            BusyFrame bf = (BusyFrame) SwingUtilities.getRoot(comp);
            bf.endBusy();
        }
    }

    @Override
    public final void execute(final AbstractServerConnection connection, final ServerEndpoint endpoint) throws IOException,
            InterruptedException, InvocationTargetException {

        connection.addListener(this);

        // The listener shows transfer progress in this session's input bar and lets the user abort
        // a running transfer.
        TransferListener listener = new TransferListener(this);
        connection.transferMonitor = listener;

        initCommands();

        if (!loaded) {
            // load startup scripts...
            ConfigFiles config = new ConfigFiles();
            String fname = "aterm.tcl";
            // The script is looked up through ConfigFiles and skipped when the file does not
            // exist; the byte source is closed even if evaluation throws.
            File tcl = config.configFile(fname);
            if (tcl.exists()) {
                ByteSource src = new CycleContext(tcl);
                try {
                    shell.evaluate(tcl.getAbsolutePath(), src, false, null);
                } finally {
                    src.close();
                }
            }
            // Reached only when the script ran without throwing, so a failing script is tried
            // again on the next connection.
            loaded = true;
        }

        final ConnectionParams session = connection.sessionIdentity;
        // ConnectionUpdater touches Swing components, so it runs directly on the event thread and
        // otherwise blocks in invokeAndWait until the update ends; invokeAndWait itself would
        // throw if called from the event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            new ConnectionUpdater(this, session, endpoint).run();
        } else {
            SwingUtilities.invokeAndWait(new ConnectionUpdater(this, session, endpoint));
        }
    }

    /**
     * Builds a new table on each call: the defaults, the remote commands of ConnectionManager's
     * current server, then clear, display, logging and srefresh. It then replaces the shell's
     * commands with it. SRefreshCommand calls this again to rebuild the table.
     */
    void initCommands() {
        SessionSupport support = new SessionSupport(session);
        Vfs vfs = new Vfs(support);
        IdentityStore localFileLoader = SecurityRepositories.getDefaultKeyStore();
        TrustStoreManager trustStore = SecurityRepositories.getTrustStore();

        CommandRegistry cr = new CommandRegistry(support, support, support, vfs, localFileLoader, trustStore);
        cr.registerDefaults();
        RemoteServer connection = ConnectionManager.getServer();
        cr.registerRemote(connection, null, null);

        TerminalFrame f = session;

        cr.commands.add("clear", new ClearCmd(f));
        cr.commands.add("display", new DisplayCommand(f));
        ClientController t = this;
        cr.commands.add("logging", new LoggingCommand(t));

        cr.register("srefresh", new SRefreshCommand(this));

        commands = cr.commands;
        // Clearing first means commands from an earlier table don't stay in the shell next to the
        // new ones.
        shell.clearCommands();
        shell.addCommands(commands.asMap());
    }

    @Override
    public void changed() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid,
            FileNotFoundException {
        // Output goes to a log named from the login dialog's server and port, so server host1 and
        // port 8443 give "aterm_host1-8443". When logging is off or no directory is set, any
        // redirection is removed.
        if (LoggingConfig.isActive()) {
            File loggingDir = LoggingConfig.getLogDirectory();
            if (loggingDir != null) {
                session.redirectOutputTo(loggingDir, "aterm_"
                        + LoginDialog.getInstance().getServer() + "-"
                        + LoginDialog.getInstance().getPort());
            } else {
                session.detachRedirectOutputs();
            }
        } else {
            session.detachRedirectOutputs();
        }
    }

    @Override
    public void close() {
        session.setTitle(aterm.getTitle());
        session.setInputText(null);
        session.inputBar.resetLabels();
        StatusPanel.applyStyle(session.inputBar.iconLabel, session.emptyStatusInfo);
    }

    @Override
    public Collection findCompletions(String fragment) {
        return CompletionSupport.findCompletions(fragment, commands);
    }

    /**
     * Asks the server through network.self.describe whether the connection uses SSL and is
     * trusted, then maps the two flags to a status. Any failure, including a missing service
     * element, gives UNKNOWN.
     */
    ConnectionSecurityStatus securityStatus() {
        try {
            XmlElement r = ConnectionManager.invokeService(session, "network.self.describe", null);
            XmlElement e1 = r.findChild("service", false);
            boolean ssl = Boolean.parseBoolean(e1.attributeNode("ssl").valueFor(null));
            boolean verified = Boolean.parseBoolean(e1.attributeNode("trusted").valueFor(null));
            return ConnectionSecurityStatus.fromFlags(ssl, verified);
        } catch (Throwable t) {
            return ConnectionSecurityStatus.UNKNOWN;
        }
    }

}
