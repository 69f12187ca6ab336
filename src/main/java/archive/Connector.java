package archive;

/**
 * Controls the session of a shell's connection: log on, log off, reconnect.
 */
public interface Connector extends ServerSession {

    public AbstractServerConnection getConnection();

    /**
     * Logs on with the credentials and returns the session id.
     */
    public String logon(String domain, String user, String password);

    /**
     * Ends the session on the server; failures are ignored.
     */
    public void logoff();
}
