/*
 * Holds one process-wide server and session, and opens a login dialog whenever a call finds no
 * session or a timed-out one. Public entry points (runSession, the invokeService family,
 * invokeRequest) ensure a logon, attach every registered DialogController to the calling
 * component, and run the work in a retry loop that re-prompts for login. Service calls also
 * re-prompt when the server's host address has changed. Controllers are detached in a finally
 * block. Login always runs on the Swing event dispatch thread, either directly or through
 * LoginRunner with invokeAndWait. The static server and session fields are the shared state, and
 * disconnect clears both.
 */
package archive;

import arc.exception.FailureInfo;
import arc.exception.FailureInfo.Severity;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.mf.client.ServerClient.ExAuthenticationPasswordExpired;
import arc.mf.client.ServerClient.ExSessionInvalid;
import arc.mf.client.TransportType;
import arc.mf.client.gui.PasswordChangeDialog;
import arc.mf.client.gui.PasswordChangeDialog.Action;
import arc.network.HostAddress;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

public final class ConnectionManager {
    static {
        /*
         * Loads the transport types.
         */
        TransportType http = TransportType.HTTP;
        int httpId = http.number;
        TransportType https = TransportType.HTTPS;
        int httpsId = https.number;
        TransportType tcpip = TransportType.TCPIP;
        int tcpipId = tcpip.number;
    }

    /**
     * Current remote server; connectTo builds a new one when none exists or its config differs,
     * and disconnect sets it back to null.
     */
    private static RemoteServer server = null;
    /**
     * Active session, null when logged out; every entry point checks it first and triggers a login
     * when it is null.
     */
    static AbstractServerConnection session = null;
    /**
     * DialogController instances attached before and detached after each session-using call, given
     * the session after each logon, and closed on disconnect.
     */
    private static Vector listeners = new Vector(2);
    /**
     * When true, connectTo enables ServerClient each time it builds a new RemoteServer.
     */
    private static boolean reconnectFlag = false;
    private static Vector queue = null;

    private static Placeholder userContext = null;

    /**
     * This class offers no way to remove a listener; a controller added twice is notified twice.
     */
    public static void addListener(DialogController controller) {
        listeners.add(controller);
    }

    public static void setReconnectFlag(boolean flag) {
        reconnectFlag = flag;
    }

    /**
     * Passes the session to its own onSessionChanged callback, with controllers attached around
     * the call. A session timeout triggers a re-login and the callback is repeated; if the user
     * cancels that login, the timeout exception is rethrown. The method is synchronized on the
     * class, unlike the invokeService methods.
     */
    public synchronized static void runSession(Component c) {
        try {
            if (session == null) {
                if (!loginInEdt("Reconnecting")) {
                    throw new Exception("Not connected.");
                }
            }
            notifyListenersBefore(c);
            try {
                while (true) {
                    try {
                        session.onSessionChanged(session);
                        return;
                    } catch (ExSessionInvalid ex) {
                        if (!loginInEdt("Session timed out")) {
                            throw ex;
                        }
                    }
                }
            } finally {
                notifyListenersAfter(c);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Calls attach on each controller in registration order.
     */
    private static void notifyListenersBefore(Component c) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            DialogController controller = (DialogController) listeners.get(i);
            controller.attach(c);
        }
    }

    /**
     * Mirrors notifyListenersBefore with detach, in the same order.
     */
    private static void notifyListenersAfter(Component c) {
        if (listeners == null) {
            return;
        }
        for (int i = 0; i < listeners.size(); i++) {
            DialogController controller = (DialogController) listeners.get(i);
            controller.detach(c);
        }
    }

    /**
     * Opens the login dialog with no failure message; returns true once logged in, false if the
     * user cancels.
     */
    public static boolean connect() {
        return loginInEdt(null);
    }

    /**
     * Runs performLogin on the event dispatch thread: directly when already on it, otherwise by
     * blocking in invokeAndWait on a LoginRunner. s is the message shown in the dialog, or null
     * for none.
     */
    private static boolean loginInEdt(String s) {
        try {

            // /
            // / Open the connection dialog
            // /
            if (SwingUtilities.isEventDispatchThread()) {
                return performLogin(s);
            } else {
                LoginRunner r = new LoginRunner(s);
                try {
                    SwingUtilities.invokeAndWait(r);
                } catch (Throwable t) {
                    // An interrupted or failing invokeAndWait is reported as a cancelled login,
                    // not as an error.
                    return false;
                }
                if (r.succeeded) {
                    return true;
                }
                // An exception raised inside the dialog loop was captured by LoginRunner and is
                // rethrown here on the calling thread.
                if (r.failure != null) {
                    throw r.failure;
                }
                return false;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Shows the login dialog and retries until connectAndLogin succeeds or the user cancels, which
     * is when dialogResult is 2. Each failure is mapped to a FailureInfo and shown, and the dialog
     * is reopened so the user can edit the fields. Settings are saved only after a successful
     * logon.
     */
    private static boolean performLogin(String msg)
            throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid {

        /*
         * Transfer the failure message (if present) to the dialog.
         */
        FailureInfo info = msg == null ? null : new FailureInfo(msg);
        // The existing session is closed without sending system.logoff; controllers are closed and
        // session and server become null before the dialog opens.
        disconnect(false);
        LoginDialog v = LoginDialog.getInstance();
        /*
         * Fill in logging directory and whether it is being logged or not
         */
        File dir = LoggingConfig.getLogDirectory();
        if (dir != null) {
            v.directoryField.setText(dir.getAbsolutePath());
        }
        v.loggingEnabledCheck.setSelected(LoggingConfig.isActive());
        FailureMapper mapper = new FailureMapper(v);

        /*
         * Process status updates
         */
        if (info != null) {
            v.showFailure(info);
        }
        v.setVisible(true);

        /*
         * Keep showing the form until the user cancels the login or someone
         * treats the request.
         */
        boolean result = false;
        while (!result) {
            if (v.dialogResult == 2) {

                /*
                 * The user has cancelled the request. No point in continuing.
                 */
                return false;
            }

            try {

                /*
                 * Create the config and try connect.
                 */
                ServerEndpoint config = v.createConnectionConfig();
                HostEndpoint proxy = v.getProxySettings();
                ConnectionParams user = v.createLoginRequest();
                connectAndLogin(config, proxy, user, 
                        v.compressCheck.isSelected());

                /*
                 * If we made it from here, we have logged-in to the server.
                 * Save the settings.
                 */
                v.saveConfiguration();
                result = true;

            } catch (ExAuthenticationPasswordExpired e) {

                /*
                 * Password has expired so give the user the chance to change it
                 */
                try {
                    // If no password dialog exists or the user cancels it, the original expiry
                    // exception is rethrown into the catch below and shown as the failure.
                    if (!handlePasswordExpired(v, mapper)) {
                        throw e;
                    }

                    /*
                     * If we made it from here, we have logged-in to the server.
                     * Save the settings.
                     */
                    v.saveConfiguration();
                    result = true;

                } catch (Throwable t) {

                    /*
                     * Convert the exception to a message.
                     */
                    info = mapper.toFailureInfo(t);
                    // Only FATAL failures are also printed to standard error; the others only
                    // appear in the dialog.
                    if (info.severity == Severity.FATAL) {
                        t.printStackTrace();
                    }
                }
            } catch (Throwable t) {

                /*
                 * Convert the exception to a message.
                 */
                info = mapper.toFailureInfo(t);
                if (info.severity == Severity.FATAL) {
                    t.printStackTrace();
                }
            }

            /*
             * Let the user amend the data before trying again.
             */
            if (!result) {
                v.showFailure(info);
                v.setVisible(true);
            }
        }
        return true;
    }

    /**
     * Closes the current session with a logoff, then reuses or builds a RemoteServer and applies
     * the proxy settings each time. A plain or SSL connect failure on a resolvable host resets its
     * cached address, rebuilds the server and tries getSession once more. Any other failure, or a
     * second failure, propagates.
     */
    private static void connectTo(ServerEndpoint config, HostEndpoint proxy) {
        try {
            disconnect(true);
            // Because disconnect clears server whenever a session was open, the existing server is
            // reused only when no session was active and the config is equal.
            if (server == null || !server.config.equals(config)) {
                server = new RemoteServer(config);
                if (reconnectFlag) {
                    ServerClient.setEnabled(true);
                }
                server.reloadServices();
            }
            server.applyConnectionInfo(proxy);
            /*
             * Try to establish a connection.
             */
            Exception cx = null;
            try {
                session = server.getSession();
            } catch (RemoteServer.ExConnect x) {
                cx = x;
            } catch (RemoteServer.ExSSLConnect x) {
                cx = x;
            }
            /*
             * See if we've failed on a resolving a dynamic host name.
             */
            if (cx != null) {
                // Only one retry is made; for a host that is not resolvable, the first connect
                // error is thrown unchanged.
                if (HostAddress.isResolvable(config.host)) {
                    HostAddress.reset(config.host);
                    server = new RemoteServer(config);
                    server.applyConnectionInfo(proxy);
                    if (reconnectFlag) {
                        ServerClient.setEnabled(true);
                    }
                    server.reloadServices();
                    session = server.getSession();
                } else {
                    throw cx;
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Connects, sets output compression, logs on, then gives the new session and endpoint to each
     * controller's execute. Controllers run only after a successful logon, and an exception from
     * one stops the rest.
     */
    private static void connectAndLogin(ServerEndpoint config,
            HostEndpoint proxy, ConnectionParams user, boolean compress)
            throws IOException, InterruptedException, InvocationTargetException {

        /*
         * Establish the connection.
         */
        connectTo(config, proxy);
        session.setCompressOutput(compress);
        /*
         * Logon.
         */
        session.logonWithIdentityAndKey(null, user);
        /*
         * Execute listener callbacks
         */
        for (int i = 0; i < listeners.size(); i++) {
            DialogController controller = (DialogController) listeners.get(i);
            controller.execute(session, config);
        }
    }

    /**
     * Shows the password-change dialog with a PasswordChangeListener chained onto its status
     * listener, so each typed password is checked live. Each submission connects, calls
     * authentication.user.password.expired.set with the old and new passwords, then logs in again
     * with the new password. The loop ends with true on success, or false on cancel or when
     * getInstance returns null.
     */
    private static boolean handlePasswordExpired(LoginDialog v,
            FailureMapper mapper) {

        PasswordChangeDialog dialog = PasswordChangeDialog.getInstance();
        if (dialog == null) {
            return false;
        }
        PasswordChangeListener pcl = new PasswordChangeListener(dialog, v);
        dialog.statusListener = ListenerChain.add(dialog.statusListener, pcl);
        try {
            dialog.setVisible(true);
            Action action = dialog.action;
            // A null action counts as a request to proceed; only CANCEL ends the loop.
            while ((action == null) || !action.equals(Action.CANCEL)) {
                ConnectionParams nuParams = null;
                FailureInfo info = null;
                boolean success = false;
                try {
                    ServerEndpoint config = v.createConnectionConfig();
                    HostEndpoint proxy = v.getProxySettings();
                    ConnectionParams user = v.createLoginRequest();
                    {
                        /*
                         * Try to update the password
                         */
                        String oldPassword = null;
                        char[] pwd = dialog.oldPasswordField.getPassword();
                        if (pwd != null && pwd.length > 0) {
                            oldPassword = new String(pwd);
                        }
                        String newPassword = dialog.getNewPassword();
                        dialog.clearError();
                        /*
                         * Check the fields
                         */
                        if (StringUtils.isEmpty(oldPassword)
                                && StringUtils.isEmpty(newPassword)) {
                            // The server call is skipped only when both passwords are empty; a
                            // single empty password is still sent.
                            dialog.messageLabel.setText("Missing password");
                        } else {
                            connectTo(config, proxy);
                            XmlBuilder args = new XmlBuilder();
                            args.add("domain", null, user.domain);
                            args.add("user", null, user.user);
                            args.add("old-password", null, oldPassword);
                            args.add("password", null, newPassword);
                            session.invokeServiceWithArgs(
                                    "authentication.user.password.expired.set",
                                    args.toXml());
                            success = true;
                        }
                    }
                    if (success) {
                        // The re-login takes domain and user from the login dialog's fields and
                        // the new password from the dialog, not from the earlier login request.
                        nuParams = new ConnectionParams(null, v.domainField
                                .getText(), v.userField.getText(), dialog
                                .getNewPassword());
                    } else {
                        nuParams = null;
                    }
                    if (nuParams != null) {
                        /*
                         * We have a new password - try to reconnect
                         */
                        ServerEndpoint newConfig = v.createConnectionConfig();
                        HostEndpoint newProxy = v.getProxySettings();
                        connectAndLogin(newConfig, newProxy, nuParams, v
                                .compressCheck.isSelected());
                        return true;
                    }
                } catch (Throwable e) {
                    /*
                     * Convert the exception to a message.
                     */
                    info = mapper.toFailureInfo(e);
                    if (info.severity == Severity.FATAL) {
                        e.printStackTrace();
                    }
                }
                // info stays null when only the missing-password message was set, so that message
                // is left on screen.
                if (info != null) {
                    dialog.showFailure(info);
                }
                dialog.setVisible(true);
                action = dialog.action;
            }
        } finally {
            // The chained status listener is removed on every exit, including return true and any
            // exception that escapes the loop.
            dialog.removeListener(pcl);
        }
        return false;
    }

    public static RemoteServer getServer() {
        return server;
    }

    /**
     * Sends system.logoff, closes the session and controllers, and clears server and session; does
     * nothing when no session exists.
     */
    public synchronized static void logoff() {
        disconnect(true);
    }

    /**
     * logoff selects whether system.logoff is sent before closing.
     */
    private static void disconnect(boolean logoff) {
        if (session != null) {

            /*
             * Logoff
             */
            if (logoff) {
                try {
                    // Failures are swallowed so closing proceeds even when the server cannot be
                    // reached.
                    invokeService(null, "system.logoff", null);
                } catch (Throwable t) {
                }
            }
            // The logoff call can itself fall into login handling and clear session, hence the
            // second check.
            if (session != null) {
                session.close();
            }

            /*
             * Tell any active controllers to close
             */
            for (int i = 0; i < listeners.size(); i++) {
                DialogController controller = (DialogController) listeners.get(i);
                controller.close();
            }
            session = null;
            server = null;
        }
    }

    /**
     * Runs a service with no key, input, exporter or settings; request is passed as the argument
     * text.
     */
    public static XmlElement invokeService(Component parent, String service,
            String request) {
        return invokeServiceWithListener(parent, (ServiceKey) null, service,
                request, (ServiceInput) null, (Exporter) null,
                (Settings) null);
    }

    /**
     * Wraps a single ServiceInput in a one-element list, or passes null when there is none.
     */
    public static XmlElement invokeServiceWithListener(Component parent,
            ServiceKey serviceKey, String service, String request,
            ServiceInput listener, Exporter exporter, Settings info) {
        List listeners = null;
        if (listener != null) {
            listeners = new ArrayList(1);
            listeners.add(listener);
        }
        return invokeServiceWithListeners(parent, serviceKey, service, request,
                listeners, exporter, info);
    }

    /**
     * Ensures a logon, attaches controllers, then executes the service in a loop. A timeout
     * re-prompts for login. A connect or SSL-connect error re-prompts only for a resolvable host,
     * after resetting its cached address. A cancelled re-login rethrows that connect error, or
     * throws "Not connected." after a timeout. Here the listeners parameter, a list of
     * ServiceInput, shadows the static controller list.
     */
    public static XmlElement invokeServiceWithListeners(Component parent,
            ServiceKey serviceKey, String service, String request,
            List listeners, Exporter exporter, Settings info) {
        try {

            /*
             * Ensure there is a logon
             */
            if (session == null) {
                if (!loginInEdt("Reconnecting")) {
                    throw new Exception("Not connected.");
                }
            }
            notifyListenersBefore(parent);
            try {
                while (true) {
                    String errMsg = null;
                    Exception errEx = null;
                    try {

                        /*
                         * Create a service invocation
                         */

                        ServiceInvocation h = new ServiceInvocation(session,
                                serviceKey, service, request, 0, info);

                        /*
                         * Execute the service call
                         */
                        try {
                            return h.execute(listeners, exporter);
                        } finally {
                            // release runs whether execute returns or throws, before the catches
                            // below decide whether to retry.
                            h.release();
                        }
                    } catch (ExSessionInvalid ex) {
                        errMsg = "Session timed out";
                    } catch (RemoteServer.ExConnect ex) {
                        // The error is kept in errEx so a cancelled re-login rethrows it; for a
                        // host that is not resolvable it propagates at once.
                        if (HostAddress.isResolvable(server.host)) {
                            errEx = ex;
                            HostAddress.reset(server.host);
                            errMsg = "Destination has changed";
                        } else {
                            throw ex;
                        }
                    } catch (RemoteServer.ExSSLConnect ex) {
                        if (HostAddress.isResolvable(server.host)) {
                            errEx = ex;
                            HostAddress.reset(server.host);
                            errMsg = "Destination has changed";
                        } else {
                            throw ex;
                        }
                    }

                    /*
                     * Pop up a login window and prompt user for a logon.
                     */
                    if (loginInEdt(errMsg)) {
                        /*
                         * Reset attachments for use in subsequent attempts
                         */
                        if (listeners != null) {
                            // Each ServiceInput is rewound after the re-login so the retried call
                            // can send its input again.
                            for (int i = 0; i < listeners.size(); i++) {
                                ServiceInput listener = (ServiceInput) listeners
                                        .get(i);
                                listener.rewind();
                            }
                        }
                    } else {
                        /*
                         * Not connected and no connection desired.
                         */
                        if (errEx != null) {
                            throw errEx;
                        }
                        throw new Exception("Not connected.");

                    }
                }
            } finally {
                notifyListenersAfter(parent);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Same logon and controller handling as the service calls, but the session goes to a Resolver.
     * It retries only on session timeout, so connect errors propagate directly.
     */
    public static Object invokeRequest(Component parent, Resolver p) {
        try {

            /*
             * Ensure there is a logon
             */
            if (session == null) {
                if (!loginInEdt("Reconnecting")) {
                    throw new Exception("Not connected.");
                }
            }
            notifyListenersBefore(parent);
            try {
                while (true) {
                    try {

                        /*
                         * Call the resolver
                         */
                        return p.resolve(session);

                    } catch (ExSessionInvalid ex) {

                        /*
                         * Pop up a login window and prompt user for a logon.
                         */
                        if (!loginInEdt("Session timed out")) {
                            throw ex;
                        }
                    }
                }
            } finally {
                notifyListenersAfter(parent);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Entry point used by LoginRunner to run the login dialog on the event dispatch thread.
     */
    static boolean runLogin(String message)
            throws ExInvalidPathSyntax, ExSyntaxError, ExInvalid {
        return performLogin(message);
    }

    /**
     * Checks a candidate new password against the server: connects with the login dialog's
     * settings and calls authentication.domain.password.check, using the login request's password
     * as the old password. It colours the strength label green or red, shows the first returned
     * reason and displays the reported strength. Each call reconnects through connectTo, which
     * first logs off any current session.
     */
    static void checkPassword(PasswordChangeDialog dialog, LoginDialog v,
            String password) {
        try {

            // /
            // / Create the config and try connect.
            // /
            ServerEndpoint config = v.createConnectionConfig();
            HostEndpoint proxy = v.getProxySettings();
            ConnectionParams user = v.createLoginRequest();

            // This test comes after the dialog's config, proxy and login request are read, so
            // invalid fields still produce an error even for an empty password.
            if (StringUtils.isEmpty(password)) {

                // /
                // / An empty password has no strength.
                // /
                dialog.showStrength(0, "Strength");
                return;
            }
            dialog.clearError();

            // /
            // / Try connect.
            // /
            connectTo(config, proxy);

            XmlBuilder args = new XmlBuilder();
            args.add("domain", null, user.domain);
            args.add("user", null, user.user);
            args.add("old-password", null, user.password);
            args.add("password", null, password);

            /*
             * Check the new password
             */
            boolean valid = false;
            XmlElement dx = session.invokeServiceWithArgs(
                    "authentication.domain.password.check", args.toXml());
            valid = dx.getBoolean("valid");
            if (valid) {
                dialog.strengthLabel.setForeground(Color.GREEN);
                dialog.passwordValid = true;
                dialog.refreshState();
            } else {
                // Only the first reason is shown; with no reasons, messageLabel is not set here.
                Collection col = dx.getValues("reason");
                dialog.strengthLabel.setForeground(Color.RED);
                if (CollectionUtil.hasElements(col)) {
                    String s = null;
                    Iterator i = col.iterator();
                    if (i.hasNext()) {
                        s = (String) i.next();
                    }
                    dialog.messageLabel.setText(s);
                }
                dialog.passwordValid = false;
                // An invalid password disables submit directly, whereas a valid one leaves that to
                // refreshState.
                dialog.submitButton.setEnabled(false);
            }

            /*
             * Mark the strength indicator
             */
            dialog.showStrength(dx.getAttribute("strength/@score"), dx
                    .getValue("strength"));

        } catch (Throwable e) {

            // /
            // / Convert the exception to a message.
            // /
            FailureMapper mapper = new FailureMapper(v);
            FailureInfo info = mapper.toFailureInfo(e);
            if (info.severity == Severity.FATAL) {
                e.printStackTrace();
            }
            dialog.showFailure(info);
        }
    }

    /**
     * Rethrows any Throwable, checked or not, without declaring it: the cast to the inferred T is
     * erased at runtime, so the original exception escapes unchanged. The RuntimeException return
     * type lets callers write throw sneakyThrow(t), which ends the statement for flow analysis; no
     * value is ever returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
