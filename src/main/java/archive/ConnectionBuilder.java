/*
 * Collects connection settings in public fields and chained setters, then build() turns them into
 * a ServerEndpoint; the address must be set before build() is called.
 */
package archive;

import arc.mf.client.TransportType;

public class ConnectionBuilder {

    static {
        defaultSecure = true;
    }

    public static boolean defaultSecure;
    public String address;
    private int port;
    private int retries = 0;
    public boolean httpTransport = true;
    private String path = null;
    public boolean encryptTransport = false;
    /**
     * Copies defaultSecure when each builder is created, so changing the static afterwards only
     * affects builders made later.
     */
    public boolean secure = defaultSecure;
    public CertificateItem proxy;

    public final ConnectionBuilder setPort(int _port) {
        // The assert runs only with assertions enabled; otherwise a zero or negative port is
        // stored as given.
        assert(_port > 0) : "Not a valid port number";
        port = _port;
        return this;
    }

    public final ConnectionBuilder setTransportType(TransportType transport) {
        this.httpTransport = transport.webBased;
        this.encryptTransport = transport.encrypted;
        return this;
    }

    public final ServerEndpoint build() {
        if (address == null) throw new RuntimeException("One of address or hostname must be specified.");
        return new ServerEndpoint(null, address, port, 0, httpTransport, null, encryptTransport, secure, proxy);
    }

}
