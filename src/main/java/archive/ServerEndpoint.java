package archive;

import arc.network.HostAddress;
import arc.network.HostAddress.ExHostUnknown;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * Connection settings for a server, with lazily resolved addresses.
 */
public final class ServerEndpoint {

    public final String host; // host name
    public final int port; // port
    final boolean compressed; // compressed
    final String proxy; // proxy for this server
    public final boolean encrypted;
    public final boolean retryable; // if the server is retryable

    /**
     * If not defined it will be resolved from the host name.
     */
    private List addresses;
    /**
     * There is one mark time per address, at the same index as in addresses. A value of 0 means
     * unmarked.
     */
    private long[] markTimes;

    private final int addressFamily; // IP v4 or v6
    final CertificateItem handler;
    Throwable lastError;

    public ServerEndpoint(List hosts, String host, int port, int addressFamily, boolean compressed, String proxy, boolean encrypted, boolean retryable, CertificateItem handler)
    {
        // if there is no host, use host from addresses
        if (host == null && hosts != null && !hosts.isEmpty()) {
            host = ((InetAddress)hosts.get(0)).getHostName();
        }
        this.host = host;
        // An empty address list is stored as null, so the addresses are resolved later from the
        // host name.
        this.addresses = hosts != null && hosts.isEmpty() ? null : hosts;
        this.port = port;
        this.addressFamily = addressFamily;
        this.compressed = compressed;
        this.proxy = proxy;
        this.encrypted = encrypted;
        this.retryable = retryable;
        this.handler = handler;
    }

    /**
     * Resolves address on demand.
     */
    public final InetSocketAddress getSocketAddress(int i) throws ExHostUnknown {
        // The index must be below getAddressCount().
        return new InetSocketAddress(this.getAddress(i), this.port);
    }

    /**
     * Lazy resolution of addresses.
     */
    public final synchronized int getAddressCount() throws ExHostUnknown {
        List list = this.resolveAddresses();
        if (list == null) {
            return 0;
        } else {
            return list.size();
        }
    }

    private synchronized List resolveAddresses() throws ExHostUnknown {
        // Resolve hosts unless they're specified
        if (addresses == null) {
            // Resolution happens at most once after a non-null result, because that result is
            // cached. A null result is retried on the next call.
            addresses = HostAddress.resolve(addressFamily, host);
        }

        // Create the markers for the resolved hosts unless they're already created
        if (addresses != null && markTimes == null) {
            // Marks are created once, sized to the list at that moment.
            markTimes = new long[addresses.size()];
            for (int i = 0; i < markTimes.length; i++) {
                markTimes[i] = 0;
            }
        }
        return addresses;
    }

    public final synchronized InetAddress getFirstAddress() throws ExHostUnknown {
        List list = this.resolveAddresses();
        if (list == null) {
            return null;
        } else {
            return (InetAddress)list.get(0);
        }
    }

    /**
     * Lazy resolution of host names to addresses.
     */
    private synchronized InetAddress getAddress(int i) throws ExHostUnknown {
        List list = this.resolveAddresses();
        if (list == null) {
            return null;
        }

        return (InetAddress)list.get(i);
    }

    public final synchronized boolean isMarked(int i) {
        // Before resolution there are no marks, so every address counts as unmarked.
        if (this.markTimes == null) {
            return false;
        }

        if (this.markTimes[i] != 0L) {
            return true;
        }
        return false;
    }

    public final synchronized boolean isMarkedBefore(int i, long l) {
        if (this.markTimes == null) {
            return false;
        }

        // An unmarked address, with time 0, counts as marked before any positive time. For
        // example, isMarkedBefore(i, 1000) is true for a mark of 0 or 999 and false for 1000.
        if (this.markTimes[i] < l) {
            return true;
        }
        return false;
    }

    /**
     * Marks the address at the given index with a time.
     */
    public final synchronized void setMark(int i, long l) {
        // A mark set before resolution is discarded.
        if (this.markTimes == null) {
            return;
        }
        this.markTimes[i] = l;
    }

    /**
     * Clears the mark of an address and the last error.
     *
     * @param i The address to clear
     */
    public final synchronized void clearMark(int i) {
        // This must only be called after addresses are resolved, since markTimes is read without a
        // null check.
        this.markTimes[i] = 0L;
        // Clearing a mark also drops the last error, whichever address caused it.
        this.lastError = null;
    }

    /**
     * This shows the first address once addresses are known, otherwise the host name.
     */
    public final String describeHost() {
        if (this.addresses == null) {
            return this.host;
        } else {
            return ((InetAddress)this.addresses.get(0)).toString();
        }
    }

    /**
     * does not consider lastError.
     */
    @Override
    public final boolean equals(Object obj) {
        // Equality also ignores marks and the handler. Because addresses take part, an endpoint
        // may compare differently before and after lazy resolution.
        if (this == obj) {
            return true;
        }
        if (obj == null || (this.getClass() != obj.getClass())) {
            return false;
        }

        final ServerEndpoint other = (ServerEndpoint)obj;
        if (!Utils.equal(this.addresses, other.addresses)) {
            return false;
        }
        if (!Utils.equal(this.host, other.host)) {
            return false;
        }
        if (this.port != other.port) {
            return false;
        }
        if (this.addressFamily != other.addressFamily) {
            return false;
        }
        if (this.retryable != other.retryable) {
            return false;
        }
        if (this.encrypted != other.encrypted) {
            return false;
        }
        if (this.compressed != other.compressed) {
            return false;
        }
        if (!Utils.equal(this.proxy, other.proxy)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash uses the host, or the first address when there is no host. Endpoints that are
        // equal therefore hash alike.
        if (this.host == null) {
            if (this.addresses == null) {
                return 0;
            }
            return ((InetAddress)this.addresses.get(0)).hashCode();
        }
        return this.host.hashCode();
    }

    @Override
    public final String toString() {
        // Addresses and proxy are left out of the text.
        return "[host=" + this.host + ", port=" + this.port + ", encrypted=" + this.encrypted + "]";
    }
}
