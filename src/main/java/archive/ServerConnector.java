package archive;

/**
 * The session control of one connection.
 */
public final class ServerConnector implements Connector {

    private final AbstractServerConnection connection;

    public ServerConnector(AbstractServerConnection connection) {
        this.connection = connection;
    }

    @Override
    public AbstractServerConnection getConnection() {
        return connection;
    }

    @Override
    public String logon(String domain, String user, String password) {
        return connection.logon(domain, user, password);
    }

    @Override
    public void logoff() {
        try {
            connection.invokeService("system.logoff");
        } catch (Throwable t) {
            // A failed logoff leaves nothing to do.
        }
    }

    /**
     * Logs off, then logs on again with the parameters of the last logon.
     */
    @Override
    public void reconnect() {
        ConnectionParams params = connection.sessionIdentity;
        if (params == null) {
            throw new IllegalStateException("Cannot reconnect: the connection was not logged on with credentials");
        }
        logoff();
        connection.logonWithIdentityAndKey(null, params);
    }
}
