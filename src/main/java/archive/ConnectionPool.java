package archive;

import arc.mf.client.ServerClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Connections of one client. acquire() hands out an idle connection, or a new one, wrapped in a
 * DiscardableConnection; a connection given back with disconnect(false) goes to the idle list,
 * one closed by its holder is gone.
 */
public final class ConnectionPool {
    public final ServerClient client;
    private final List idle = new ArrayList();
    private Object options;

    public ConnectionPool(ServerClient client, Object options) {
        this.client = client;
        this.options = options;
    }

    public synchronized void setOptions(Object options) {
        this.options = options;
    }

    public AbstractServerConnection acquire() {
        AbstractServerConnection connection = null;
        synchronized (this) {
            if (!idle.isEmpty()) {
                connection = (AbstractServerConnection) idle.remove(idle.size() - 1);
            }
        }
        if (connection == null) {
            connection = client.createSession();
        }
        return new DiscardableConnection(this, connection);
    }

    public synchronized void release(DiscardableConnection wrapper) {
        AbstractServerConnection connection = wrapper.getConnection();
        if (!idle.contains(connection)) {
            idle.add(connection);
        }
    }

    /**
     * Closes the idle connections; connections handed out are closed by their holders.
     */
    public void closeAll() {
        List list;
        synchronized (this) {
            list = new ArrayList(idle);
            idle.clear();
        }
        for (Iterator i = list.iterator(); i.hasNext();) {
            ((AbstractServerConnection) i.next()).close();
        }
    }
}
