package archive;

import java.util.List;

/**
 * The terminal's way to the server for its shell commands: every call goes through
 * ConnectionManager, which logs on first when needed (login dialog), shows the busy cursor on the
 * frame and logs on again when the session has expired.
 */
final class SessionSupport implements ServiceCallFactory, Connector, ResolverChain {

    private final TerminalFrame frame;

    SessionSupport(TerminalFrame frame) {
        this.frame = frame;
    }

    @Override
    public XmlElement execute(ServiceKey key, String service, String args, ServiceInput input, Exporter output,
            Settings bkg) {
        return ConnectionManager.invokeServiceWithListener(frame, key, service, args, input, output, bkg);
    }

    @Override
    public XmlElement execute(ServiceKey key, String service, String args, List inputs, Exporter output,
            Settings bkg) {
        return ConnectionManager.invokeServiceWithListeners(frame, key, service, args, inputs, output, bkg);
    }

    @Override
    public Object execute(Resolver resolver) {
        return ConnectionManager.invokeRequest(frame, resolver);
    }

    @Override
    public AbstractServerConnection getConnection() {
        if (ConnectionManager.session == null) {
            ConnectionManager.connect();
        }
        return ConnectionManager.session;
    }

    /**
     * Logs the current connection on as another user.
     */
    @Override
    public String logon(String domain, String user, String password) {
        return (String) ConnectionManager.invokeRequest(frame, new Logon(domain, user, password));
    }

    /**
     * Logs the connection it is given on.
     */
    private static final class Logon implements Resolver {
        private final String domain;
        private final String user;
        private final String password;

        Logon(String domain, String user, String password) {
            this.domain = domain;
            this.user = user;
            this.password = password;
        }

        @Override
        public Object resolve(AbstractServerConnection connection) {
            return connection.logon(domain, user, password);
        }
    }

    @Override
    public void logoff() {
        ConnectionManager.logoff();
    }

    /**
     * Logs off and shows the login dialog again.
     */
    @Override
    public void reconnect() {
        ConnectionManager.logoff();
        if (!ConnectionManager.connect()) {
            frame.printLine("Not connected.", false);
        }
    }
}
