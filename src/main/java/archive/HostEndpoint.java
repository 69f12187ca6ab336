/*
 * Holds a socket address and its credentials; the host is looked up once in the constructor, so an
 * unknown host fails construction instead of a later use.
 */
package archive;

import arc.network.HostAddress;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;

public final class HostEndpoint {

    public final InetSocketAddress address;
    public final String username;
    public final String password;

    public HostEndpoint(String host, int port, String username, String password) {
        this.address = resolve(host, port);
        this.username = username;
        this.password = password;
    }

    private static InetSocketAddress resolve(String host, int port) {
        InetSocketAddress address = null;
        try {
            address = new InetSocketAddress(HostAddress.lookup(host), port);
        } catch (UnknownHostException e) {
            // The checked lookup failure is rethrown as whatever Util.wrap returns, so the
            // constructor declares no checked exception.
            throw Util.wrap(e);
        }
        return address;
    }
}
