package archive;

import arc.mf.client.Configuration;
import arc.mf.client.RemoteServer;
import arc.shell.Shell;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

/**
 * Test support for the export part: a stand-in server on a free loopback port, a logged-on
 * connection to it and a shell with the commands CommandRegistry registers.
 */
public final class ExportStandIn implements AutoCloseable {

	final StandInServer server;
	final AbstractServerConnection conn;
	final Shell shell;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();

	ExportStandIn() throws Exception {
		server = new StandInServer(0, null);
		pointAt(server.port(), "http");
		conn = RemoteServer.connect(Configuration.loadFromSystemProperties(true), false);
		shell = new Shell(new PrintStream(out, true, "UTF-8"));
		shell.addCommands(CommandRegistry.create(conn).registerDefaults().commands.asMap());
	}

	/** Points the mf.* properties (Configuration.loadFromSystemProperties) at the stand-in, logging on as system:manager. */
	public static void pointAt(int port, String transport) {
		System.clearProperty("mf.cfg");
		System.setProperty("mf.host", "localhost");
		System.setProperty("mf.port", String.valueOf(port));
		System.setProperty("mf.transport", transport);
		System.setProperty("mf.domain", "system");
		System.setProperty("mf.user", "manager");
		System.setProperty("mf.password", "change_me");
	}

	/** Clears the properties pointAt sets. */
	public static void clearProperties() {
		for (String p : new String[] { "mf.host", "mf.port", "mf.transport", "mf.domain", "mf.user", "mf.password", "mf.cfg" }) {
			System.clearProperty(p);
		}
	}

	/** Runs a Tcl line in the shell and returns its result. */
	String run(String line) throws Exception {
		return shell.evalTcl(line);
	}

	/** The shell output so far, which is then cleared. */
	String output() {
		String s = new String(out.toByteArray(), StandardCharsets.UTF_8);
		out.reset();
		return s;
	}

	/** Creates an asset with the given name and text content; returns its id. */
	long create(String namespace, String name, String type, String content) throws Exception {
		return create(namespace, name, type, content.getBytes(StandardCharsets.UTF_8));
	}

	long create(String namespace, String name, String type, byte[] content) throws Exception {
		XmlBuilder b = new XmlBuilder();
		b.add("namespace", new String[] { "create", "true" }, namespace);
		b.add("name", null, name);
		XmlElement r = conn.execute(null, "asset.create", b.document(),
				new ServiceInput(type, new ByteArrayData(content), null), null, null);
		return r.longValue("id");
	}

	@Override
	public void close() {
		conn.close();
		server.close();
	}
}
