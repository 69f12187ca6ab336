/*
 * Command-line launcher that takes a script path and optional option=value settings, packs them
 * into a single TransferConfig scenario, resolves the server connection from mf.* system
 * properties, and then runs a ScenarioRunner. Steps run in a fixed order: argument parsing, a
 * check that the script file exists, building the scenario, then the connection setup. The runner
 * is started only after all of these succeed. Any bad argument or failed setup step prints a
 * message and exits with status 1.
 */
package arc.mf.test;

import archive.ServerEndpoint;
import archive.ConnectionBuilder;
import arc.mf.client.RemoteServer;
import arc.mf.client.TransportType;
import archive.TransferConfig;
import archive.ScenarioRunner;

import java.io.File;
import java.net.InetAddress;

public class Script {

	public Script() {
	}

	public static void main(String args[]) {
		// Needs the script path plus at most three option=value arguments; zero arguments or more
		// than four end the program.
		if ((args.length <= 0) || (args.length > 4)) {
			System.out.println("Error: unexpected arguments (too many)");
			printUsage();
			System.exit(1);
		}

		// Parse Arguments
		String path_script = args[0];
		// Defaults used when an option is absent; a repeated option overwrites the earlier value,
		// so the last occurrence wins.
		int retries = 1;
		int threads = 1;
		boolean verbose = false;
		for (int i = 1; i < args.length; i++) {
			String item = args[i];
			// Splits at the first '=' only, so "verbose=a=b" gives key "verbose" and value "a=b",
			// which is then rejected.
			int separator_location = item.indexOf("=");
			if (separator_location == -1) {
				System.out.println("Error: invalid option '" + item + "': expected option of the form option=value");
				printUsage();
				System.exit(1);
			}
			String k = item.substring(0, separator_location);
			String v = item.substring(separator_location + 1);

			// Keys match case-insensitively. A non-numeric or empty value exits with status 1; no
			// range check is made, so zero or negative numbers pass through.
			if (k.equalsIgnoreCase("thread.count")) {
				try {
					retries = Integer.parseInt(v);
				} catch (Throwable t) {
					System.out.println("Error: thread.count=" + v + " is invalid.");
					printUsage();
					System.exit(1);
				}
				continue;
			}

			if (k.equalsIgnoreCase("cycles")) {
				try {
					threads = Integer.parseInt(v);
				} catch (Throwable t) {
					System.out.println("Error: cycles=" + v + " is invalid.");
					printUsage();
					System.exit(1);
				}
				continue;
			}

			// Only "yes" or "no", in any case, are accepted.
			if (k.equalsIgnoreCase("verbose")) {
				if (v.equalsIgnoreCase("yes")) {
					verbose = true;
				} else if (v.equalsIgnoreCase("no")) {
					verbose = false;
				} else {
					System.out.println("Error: verbose=" + v + " is invalid.");
					printUsage();
					System.exit(1);
				}
				continue;
			}

			// Any key not matched by the branches above ends the program.
			System.out.println("Error: invalid argument " + k);
			printUsage();
			System.exit(1);
		}

		// Locate and Validate Script
		File log = null;
		// Only existence is checked here, so a directory path also passes.
		if (!((log = new File(path_script)).exists())) {
			System.out.println("arc.mf.test.Script: Cannot find input script file '" + path_script + "'");
			System.exit(1);
		}
		// Only the file name, without its directories, becomes the scenario's host value.
		String filename = log.getName();

		// Create Scenario
		ScenarioRunner q = new ScenarioRunner();
		TransferConfig c = new TransferConfig();
		c.host = filename;
		c.logFile = log;
		c.retries = retries;
		c.threads = threads;
		c.verbose = verbose;
		q.scenarios.add(c);

		q.scenarios.size();

		// Load Connection Resources
		try {
			String h = "";
			String t = "";
			String p = "";
			String d = "";
			String u = "";
			String pwd = "";
			int port = -1;
			TransportType transport = null;
			// With no mf.host the local machine's host name is used; a failed lookup is handled by
			// the catch below.
			if ((h = System.getProperty("mf.host")) == null) {
				h = InetAddress.getLocalHost().getHostName();
			}
			t = System.getProperty("mf.port");
			if (t != null) {
				// A non-numeric mf.port throws here and ends the program through the catch below.
				port = Integer.parseInt(t);
			}
			// With no mf.transport the port picks it: no port gives 80 and HTTP, 443 gives HTTPS,
			// and any other port such as 8443 gives TCPIP.
			if ((t = System.getProperty("mf.transport")) == null) {
				if (port == -1) {
					port = 80;
				}
				if (port == 80) {
					t = "HTTP";
				} else if (port == 443) {
					t = "HTTPS";
				} else {
					t = "TCPIP";
				}
			} else {
				// The default port applies only when mf.port is absent, so mf.transport=http with
				// mf.port=8080 keeps 8080.
				if (port == -1) {
					if (t.equalsIgnoreCase("http")) {
						port = 80;
					} else if (t.equalsIgnoreCase("https")) {
						port = 443;
					} else if (t.equalsIgnoreCase("tcpip")) {
						port = 1967;
					} else {
						throw new Exception("Invalid transport '" + t + "': expected one of [http,https,tcpip]");
					}
				}
			}
			// Maps the name to the enum; this also rejects an unknown transport given together
			// with mf.port, since the check above runs only when the port is still -1.
			if (t.equalsIgnoreCase("TCPIP")) {
				transport = TransportType.TCPIP;
			} else if (t.equalsIgnoreCase("HTTP")) {
				transport = TransportType.HTTP;
			} else if (t.equalsIgnoreCase("HTTPS")) {
				transport = TransportType.HTTPS;
			} else {
				throw new Exception("Unexpected transport: expected one of [tcpip,http,https]");
			}

			// Domain, user and password have no defaults and must all be set.
			if ((d = System.getProperty("mf.domain")) == null) {
				throw new Exception("Cannot find system property 'mf.domain'");
			}
			if ((u = System.getProperty("mf.user")) == null) {
				throw new Exception("Cannot find system property 'mf.user'");
			}
			if ((pwd = System.getProperty("mf.password")) == null) {
				throw new Exception("Cannot find system property 'mf.password'");
			}

			ConnectionBuilder builder = new ConnectionBuilder();
			builder.address = h;
			ServerEndpoint server = builder.setPort(port).setTransportType(transport).build();
						
			q.server = new RemoteServer(server);

			q.connectHost = d;
			q.connectUser = u;
			q.connectPassword = pwd;

		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}

		q.run();
	}

	private static void printUsage() {
		System.out.println("Usage: arc.mf.test.Script [-Dmf.host=<host>] [-Dmf.port=<port>] [-Dmf.transport=<transport>] -Dmf.domain=<domain> -Dmf.user=<user> -Dmf.password=<password> <script> [thread.count=<count>] [cycles=<number>] [verbose=yes|no]");
	}
}
