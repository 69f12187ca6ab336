package arc.network;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache of host name lookups. A name is looked up once and kept until reset.
 */
public final class HostAddress {

    /**
     * The host name could not be resolved.
     */
    public static class ExHostUnknown extends Exception {
        public ExHostUnknown(String host, Throwable cause) {
            super("Unknown host: " + host, cause);
        }
    }

    private static final Map cache = new HashMap();

    private HostAddress() {
    }

    /**
     * Clears the cache.
     */
    public static synchronized void initialize() {
        cache.clear();
    }

    private static synchronized InetAddress[] all(String host) throws UnknownHostException {
        InetAddress[] addresses = (InetAddress[]) cache.get(host);
        if (addresses == null) {
            addresses = InetAddress.getAllByName(host);
            cache.put(host, addresses);
        }
        return addresses;
    }

    /**
     * The first address of the host.
     */
    public static InetAddress lookup(String host) throws UnknownHostException {
        return all(host)[0];
    }

    /**
     * The first address of the host; an unknown host is rethrown unchecked.
     */
    public static InetAddress resolve(String host) {
        try {
            return lookup(host);
        } catch (UnknownHostException e) {
            throw sneakyThrow(new ExHostUnknown(host, e));
        }
    }

    /**
     * The addresses of the host of the given family: 4 for IPv4, 6 for IPv6, anything else for
     * all.
     */
    public static List resolve(int family, String host) throws ExHostUnknown {
        InetAddress[] addresses;
        try {
            addresses = all(host);
        } catch (UnknownHostException e) {
            throw new ExHostUnknown(host, e);
        }
        List list = new ArrayList(addresses.length);
        for (InetAddress a : addresses) {
            if ((family == 4 && !(a instanceof Inet4Address)) || (family == 6 && !(a instanceof Inet6Address))) {
                continue;
            }
            list.add(a);
        }
        if (list.isEmpty()) {
            list.addAll(Arrays.asList(addresses));
        }
        return list;
    }

    /**
     * True when the host name can be resolved now.
     */
    public static boolean isResolvable(String host) {
        try {
            InetAddress.getAllByName(host);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Drops the cached addresses of the host, so the next use looks it up again.
     */
    public static synchronized void reset(String host) {
        cache.remove(host);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
