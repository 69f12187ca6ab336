/*
 * Wraps one AbstractServerConnection in a field that is set once, at construction.
 */
package archive;

public final class ServerHolder {
    public ServerHolder(AbstractServerConnection s) {
        this.server = s;
    }

    final AbstractServerConnection server;
}
