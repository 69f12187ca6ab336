package archive;

import arc.mf.client.RemoteServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Used to restrict the access to the remote servers, so that only one instance exists per host, port, compression
 * and encryption setting.
 */
public final class RemoteServerPool {

    /**
     * The list is created on first request and guarded by the class lock, because the method is
     * static synchronized. Servers are never removed.
     */
    private static List servers = null;

    public synchronized static RemoteServer getServer(String host, int port, boolean compression, boolean encrypted) {
        if (servers == null) {
            servers = new ArrayList();
        }
        // The search is linear. A pooled server matches only when host, port, compression and
        // encryption are all equal.
        for (Iterator i = servers.iterator(); i.hasNext();) {
            RemoteServer s = (RemoteServer)i.next();
            if (s.host.equals(host) && s.config.port == port && s.config.compressed == compression && s.config.encrypted == encrypted) {
                return s;
            }
        }
        // A new server is initialised and marked before it is added. Every pooled server has
        // therefore been through both steps.
        RemoteServer s = new RemoteServer(host, port, compression, encrypted);
        s.setSessionActive(true, null);
        s.markUnbounded();
        servers.add(s);
        return s;
        
    }
}
