package archive;

/**
 * A session that can be started again.
 */
public interface ServerSession {

    /**
     * Logs off the current session and logs on again.
     */
    public void reconnect();
}
