/*
 * Default connection settings: disabled, 24 connections, a 1000 millisecond timeout, and null
 * credentials and handlers.
 */
package archive;

public class Settings {
    public boolean enabled = false;
    private String userName = null;
    private String password = null;
    public int maxConnections = 24;
    public ConnectionListener keyStoreConfig = null;
    public ServiceStatusListener protocolHandler = null;
    private Message cipherConfig = null;
    public int timeoutMillis = 1000;
}
