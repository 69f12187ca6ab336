package archive;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public final class LocalAddressResolver {

	private static InetAddress localAddress = null;
	
	
	public static boolean isLoopback(InetAddress ipAddress) {
		return ipAddress.isLoopbackAddress();
	}
	
	/**
	 * Returns the loopback address of the machine on which this process
	 * is running, or the local host address if there is none.
	 */
	public static synchronized InetAddress getLocalAddress() throws SocketException, UnknownHostException {
		// The first result is cached for the life of the process; synchronization ensures the
		// interfaces are scanned once.
		if(localAddress==null) {

			InetAddress loopback4 = null;
			InetAddress loopback6 = null;

			Enumeration ifcs = NetworkInterface.getNetworkInterfaces();
			while(ifcs.hasMoreElements()) {
				NetworkInterface ifc = (NetworkInterface)ifcs.nextElement();
				if(ifc.isLoopback()) {
					Enumeration ipAddresses = ifc.getInetAddresses();
					while(ipAddresses.hasMoreElements()) {
						InetAddress ipAddress = (InetAddress)ipAddresses.nextElement();
						if(ipAddress.isLoopbackAddress()) {
							String ipString = ipAddress.getHostAddress();

							// A dot marks IPv4 and a colon IPv6; the last match of each kind wins.
							if(ipString.indexOf('.')>=0) {
								loopback4 = ipAddress;
							}

							if(ipString.indexOf(':')>=0) {
								loopback6 = ipAddress;
							}
						}
					}
				}
			}

			// IPv4 loopback is preferred over IPv6. getLocalHost is used when no loopback
			// interface yields one.
			localAddress = loopback4!=null ? loopback4 : loopback6!=null ? loopback6 : null;

			// Fall back to the local host address
			if(localAddress==null) {
				localAddress = InetAddress.getLocalHost();
			}
		}

		return localAddress;
	}
	
}
