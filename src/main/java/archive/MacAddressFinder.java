package archive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utilities for getting MAC address (Ethernet card hardware address) of local machine. We run the system's network tools and parse their output for the active MAC addresses.
 */

public final class MacAddressFinder {
	
	/**
	 * Pattern to look for colon-separated MAC address.
	 **/
	
	private static Pattern colonMacPattern = 
		Pattern.compile("\\p{XDigit}\\p{XDigit}:\\p{XDigit}\\p{XDigit}:" +
			"\\p{XDigit}\\p{XDigit}:\\p{XDigit}\\p{XDigit}:" +
			"\\p{XDigit}\\p{XDigit}:\\p{XDigit}\\p{XDigit}" );
	
	/**
	 * Pattern to look for dot-separated MAC address. This is used by AIX, which can have inconsistent digit lengths e.g., 0.1.2.b.4.5 and 0.1.22.b.45.5
	 **/
	
	private static Pattern dotMacPattern = 
		Pattern.compile("\\p{XDigit}{1,2}.\\p{XDigit}{1,2}.\\p{XDigit}{1,2}.\\p{XDigit}{1,2}." + 
	    "\\p{XDigit}{1,2}.\\p{XDigit}{1,2}");
		
	/**
	 * Pattern used to match MAC address with a tail end dash.
	 **/
	
	private static Pattern dashMacPattern = 
		Pattern.compile(": \\p{XDigit}\\p{XDigit}-\\p{XDigit}\\p{XDigit}-" +
			"\\p{XDigit}\\p{XDigit}-\\p{XDigit}\\p{XDigit}-" +
			"\\p{XDigit}\\p{XDigit}-\\p{XDigit}\\p{XDigit}$" );
			
	/**
	 * Once we have loaded our set of MAC addresses, we set loaded = true.
	 **/		
	private static boolean loaded = false;
	
	/**
	 * Vector of all MAC addresses we have found.
	 **/
	private static Vector addresses = new Vector(4);	

	/**
	 * First MAC address we find, or null if no address was found.
	 **/
	
	public synchronized static String firstAddress() {
		// Callers share one cached list, so the first address stays the same for the life of the
		// JVM; an empty result gives null, not an exception.
		Vector addresses;
		
		addresses = loadAddresses();
		if (addresses.isEmpty()) {
			return null;
		}
		else {
			return (String)addresses.get(0);
		}	
	}
	
	/**
	 * @returns Vector of colon-delimited hex Strings (e.g. "00:12:34:56:78:9a") representing all the available MAC addresses found on the system.
	 */
	
	private synchronized static Vector loadAddresses() {
		// Returns the shared static Vector itself, not a copy, and callers see later changes to
		// it. Runs once per JVM.
		List list;
		int i;
		String addr;
		
		if (loaded) {
			return addresses;
		}	
		
		// Set before scanning, so a scan that finds nothing or fails is never retried; later calls
		// get the same, possibly empty, Vector.
		loaded = true;		
			
		if (addresses.isEmpty()) {
			String osname = System.getProperty("os.name");
			
			// Names are compared without case, except "Mac OS", which must match its case as a
			// prefix.
			if (osname.equalsIgnoreCase("AIX")) {
				list = readNetstatLinkAddresses();		
			}

			else if (osname.equalsIgnoreCase("FreeBSD") || osname.equalsIgnoreCase("Linux")) {
				list = readIfconfigLinkAddresses();
				// Null means ifconfig could not be started or printed no address lines; then the
				// ip tool is tried.
				if (list == null) {
					list = readIpAddressShow();
				}	
			}
				
			else if (osname.equalsIgnoreCase("Solaris") || osname.equalsIgnoreCase("SunOS") || osname.startsWith("Mac OS")) {
				list = readIfconfigEther();
			}	
			
			else if (osname.equalsIgnoreCase("Irix")) {
				list = readNetstatAddresses();
			}	
			
			else {
				list = null;
			}
			
			if (list != null) {
				addresses.addAll(list);
			}	
		}
		
		// Fall back to ipconfig if nothing was found.
			
		if (addresses.isEmpty()) {
			// Windows os.name values match none of the branches above, so this is their only
			// source. Elsewhere cmd.exe fails to start and this returns null.
			list = readIpconfigAddresses();				
			if (list != null) {
				addresses.addAll(list);
			}	
		}
		
		// Remove invalid addresses
		
		for (i = 0; i < addresses.size(); i++) {
			addr = (String)addresses.get(i);
			// Only these two exact values are dropped, compared without case; other addresses are
			// kept.
			if (addr.equalsIgnoreCase("00:00:00:00:00:00") || addr.equalsIgnoreCase("00:00:00:00:00:00:00:e0")) {
				// i-- moves the index back, so the element shifted into slot i is checked on the
				// next pass.
				addresses.remove(i--);
			}
		}	
	
		return addresses;
	}
	
	/**
	 * Try to read "ipconfig /all" to get MAC address. Used by Win32 systems.
	 * @returns List of MAC address hex strings (colon separated).
	 */
	
	private static List readIpconfigAddresses() {
		Process process;
		String line;
		String macline, mac;
		BufferedReader reader;
		Matcher matcher;
		ArrayList list;
		int i;
		
		list = null;
		
		try {		
			process = Runtime.getRuntime().exec("cmd.exe /c ipconfig /all");
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
			while ((line = reader.readLine()) != null) {		
				matcher = dashMacPattern.matcher(line);
				if (matcher.find()) {
					// The match starts with ": ", so +2 skips those two chars. 17 chars is six hex
					// pairs plus five dashes, and the pattern's $ means the address must end the
					// line.
					i = matcher.start()+2;
					macline = line.substring(i, i+17);
					// Only the separators change; hex case stays as printed, since normalizeMac is
					// not applied here.
					mac = macline.replace('-', ':');

					if (list == null) {
						list = new ArrayList(4);
					}	
					list.add(mac);							
				}
			}
			
			reader.close();	
		}	

		catch (Throwable e) {
		}

		return list;
	}
	
	/**
	 * Try to read /sbin/ifconfig -a to get MAC address. Used by BSD and Linux systems.
	 * @returns List of MAC address hex strings (colon separated).
	 */
	
	private static List readIfconfigLinkAddresses() {
		Process process;
		String line, mac;
		BufferedReader reader;
		int lineno, indexOfLink;
		ArrayList list;
		
		list = null;
		
		try {
			process = Runtime.getRuntime().exec("/sbin/ifconfig -a");
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		}
		
		catch (IOException e) {
			try {
				process = Runtime.getRuntime().exec("/bin/ifconfig -a");
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			}	
			
			catch (IOException f) {
				return null; 
			}	
		}
		
		catch (Throwable t) {
			return null;
		}
				
		try {
			lineno = 0;

			while ((line = reader.readLine()) != null) {
				indexOfLink = line.indexOf("HWaddr");
				// A match at column 0 is ignored. The +7 skips "HWaddr" and the space after it.
				if (indexOfLink > 0) {					
					// Read hex MAC address after 'HWaddr'
				
					mac = line.substring(indexOfLink+7).trim();
					
					if (list == null) {
						list = new ArrayList(4);
					}	
				
					list.add(mac);
				}
				
				else if (lineno > 0) {
					indexOfLink = line.indexOf("ether ");
					if (indexOfLink != -1) {
						// The +6 skips "ether ". A line too short for 17 chars makes substring
						// throw; the catch below ends the scan and keeps the addresses found so
						// far.
						mac = line.substring(indexOfLink+6, indexOfLink+6+17).trim();
						
						if (list == null) {
							list = new ArrayList(4);
						}	
					
						list.add(mac);						
					}
				}				

				lineno++;
			}
			
			reader.close();			
		}	
		
		catch (Throwable t) {
		}
			
		return list;
	}
	
	/**
	 * Try to read /sbin/ip address show to get MAC address. Also used by Linux systems where /sbin/ifconfig is not present.
	 * @returns List of MAC address hex strings (colon separated).
	 */

	private static List readIpAddressShow() {
		Process process;
		String line, mac;
		BufferedReader reader;
		int indexOfLink;
		ArrayList list;
		
		list = null;

		try {
			process = Runtime.getRuntime().exec("/sbin/ip address show");
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		}
		
		catch (IOException e) {
			try {
				process = Runtime.getRuntime().exec("/usr/sbin/ip address show");
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			}	
			
			catch (IOException f) {
				return null; 
			}	
		}
		
		catch (Throwable t) {
			return null;
		}

		try {
			while ((line = reader.readLine()) != null) {
				indexOfLink = line.indexOf("link/ether");
				
				if (indexOfLink > 0) {
					// Read hex MAC address after 'link/ether', terminated by a <space>				
					mac = line.substring(indexOfLink+11, line.indexOf(' ', indexOfLink+11)).trim();	
					
					if (list == null) {
						list = new ArrayList(4);
					}	
				
					list.add(mac);
				}
			}

			reader.close();			
		}	
		
		catch (Throwable t) {
		}
			
		return list;		
	}

	/**
	 * Try to read /sbin/ifconfig -a to get MAC address. Used by Solaris and Mac OS systems.
	 * @returns List of MAC address hex strings (colon separated).
	 */
	
	private static List readIfconfigEther() {
		Process process;
		String line, mac;
		BufferedReader reader;
		int indexOfLink;
		ArrayList list;
		
		list = null;

		try {		
			process = Runtime.getRuntime().exec("/sbin/ifconfig -a");
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		
			while ((line = reader.readLine()) != null) {		
				indexOfLink = line.indexOf("ether");
				// "ether" may appear anywhere after column 0. normalizeMac upper-cases the text
				// and pads single digits.
				if (indexOfLink > 0) {
					mac = line.substring(indexOfLink+6).trim();
					mac = normalizeMac(mac, ":");
			
					if (list == null) {
						list = new ArrayList(4);
					}	
					
					list.add(mac);						
				}
			}
			
			reader.close();			
		}	

		catch (Throwable e) {
		}

		return list;
	}
	
	/**
	 * Try to read netstat -ian to get MAC address. Use by IRIX systems.
	 * @returns Vector of MAC address hex strings (colon separated).
	 */
	
	private static List readNetstatAddresses() {
		Process process;
		String line, macaddr;
		BufferedReader reader;
		Matcher matcher;
		int i;
		Vector addresses;
			
		addresses = null;
		
		try {		
			process = Runtime.getRuntime().exec("netstat -ian");
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			
			while ((line = reader.readLine()) != null) {		
				matcher = colonMacPattern.matcher(line);
				if (matcher.find()) {
					i = matcher.start();
					// Takes only the first 17-char colon match on each line.
					macaddr = line.substring(i, i+17);

					if (addresses == null)
						addresses = new Vector(4);		
					addresses.add(macaddr);							
				}	
			}
			
			reader.close();			
		}	
		
		catch (Throwable e) {
		}
			
		return addresses;
	}
	
	/**
	 * Try to read netstat -in to get MAC address. Use by AIX systems.
	 * @returns Vector of MAC address hex strings (colon separated).
	 */
	
	private static Vector readNetstatLinkAddresses() {
		Process process;
		String line, mac;
		BufferedReader reader;
		Matcher matcher;
		int indexOfLink;
		Vector addresses;
			
		addresses = null;
		
		try {		
			process = Runtime.getRuntime().exec("netstat -in");
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			while ((line = reader.readLine()) != null) {
				indexOfLink = line.indexOf("link#");
				
				// Only "link#" rows are read. The first dotted match is rewritten, e.g.
				// 0.1.2.b.4.5 gives 00:01:02:0B:04:05.
				if (indexOfLink > 0) {
					matcher = dotMacPattern.matcher(line);
					
					// Normalize the dot-separated address e.g. 0.1.2.b.4.5
					
					if (matcher.find()) {
						mac = line.substring(matcher.start(), matcher.end());
						mac = normalizeMac(mac, ".");
	
						if (addresses == null)
							addresses = new Vector(4);				
						addresses.add(mac);
					}	
				}
			}

			reader.close();			
		}	
		
		catch (Throwable e) {
		}

		return addresses;
	}
	
	/**
	 * Normalize hex string of MAC address. Converts to upper case, pads single digits with a leading zero and joins the parts with ':'.
	 * @param s Input hex string delimited by delimiter.
	 * @param delimiter Delimiter of the input (can be ":" or ".").
	 * @returns Normalized hex string.
	 */
	
	private static String normalizeMac(String s, String delimiter) {
		// Example: "a:b:12" with ":" gives "0A:0B:12". Input with no tokens returns null, not "".
		StringTokenizer tokenizer;
		String token;
		String macaddr;
		
		macaddr = null;
		
		tokenizer = new StringTokenizer(s.toUpperCase(), delimiter);
					
		while (tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();
			
			if (token.length() == 1)
				token = "0" + token;
						
			if (macaddr == null) {
				macaddr = token;
			}

			else {
				macaddr = macaddr + ":" + token;
			}		
		}				
			
		return macaddr;
	}
}
