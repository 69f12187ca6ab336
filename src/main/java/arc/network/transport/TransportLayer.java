package arc.network.transport;

import archive.RawConnection;

import java.net.InetAddress;

import javax.net.ssl.SSLContext;

/**
 * Opens network connections to a server, directly or through an HTTP proxy, in plain text or
 * over TLS.
 */
public interface TransportLayer {

    /**
     * Opening the connection failed; the cause tells why.
     */
    public static class ExConnect extends Exception {
        public ExConnect(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Opens a connection straight to the address.
     */
    public RawConnection open(InetAddress address, int port, boolean encrypted, SSLContext context) throws ExConnect;

    /**
     * Opens a connection to host:port through the proxy at proxyAddress:proxyPort.
     */
    public RawConnection open(String host, int port, InetAddress proxyAddress, int proxyPort, String proxyUser,
            String proxyPassword, boolean encrypted, SSLContext context) throws ExConnect;
}
