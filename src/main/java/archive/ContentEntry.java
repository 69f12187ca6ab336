package archive;

import arc.streams.StreamCopy;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An entry read from an archive (name, comment, deflated flag, content and length), plus static
 * helpers used across the program.
 */
public class ContentEntry implements EntrySource {
	private final String name;
	private final String comment;
	private final boolean deflated;
	private final long length;
	/** The entry's content. */
	public ContentStream content;

	public ContentEntry(String name, String comment, boolean deflated, ContentStream content, long length) {
		this.name = name;
		this.comment = comment;
		this.deflated = deflated;
		this.content = content;
		this.length = length;
	}

	@Override
	public boolean isCompressed() {
		return deflated;
	}

	@Override
	public String getLabel() {
		return name;
	}

	@Override
	public String getTitle() {
		return comment;
	}

	@Override
	public long getLength() {
		return length;
	}

	@Override
	public ByteSource openStream() {
		return content;
	}

	//--- collection helpers ---

	/**
	 * The results of the query applied to each item, in order; null for null items.
	 */
	public static java.util.List map(java.util.Collection items, PathQuery query)
			throws arc.xml.XmlDoc.ExInvalidPathSyntax, arc.xml.xpath.ExSyntaxError, arc.xml.xpath.XPath.ExInvalid {
		if (items == null)
			return null;
		java.util.List out = new java.util.ArrayList(items.size());
		for (Object item : items) {
			out.add(query.evaluate(item));
		}
		return out;
	}

	//--- general helpers ---

	/** a followed by b; a null array counts as empty. */
	public static String[] concat(String[] a, String[] b) {
		if (a == null)
			a = new String[0];
		if (b == null)
			return a;
		String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** Elements from (inclusive) to to (exclusive), as Arrays.copyOfRange. */
	public static String[] copyRange(String[] a, int from, int to) {
		return ArgumentChecks.copyRange(a, from, to);
	}

	public static int countOf(String[] a) {
		return a == null ? 0 : a.length;
	}

	public static int count(File[] files) {
		return files == null ? 0 : files.length;
	}

	public static boolean isEmpty(java.util.Collection c) {
		return CollectionUtil.isEmpty(c);
	}

	public static boolean isNotEmpty(java.util.Collection c) {
		return CollectionUtil.isNotEmpty(c);
	}

	public static boolean objectsEqual(Object a, Object b) {
		return Utils.equal(a, b);
	}

	public static boolean isEqual(Object a, Object b) {
		return Utils.equal(a, b);
	}

	/** True when s is a non-empty run of digits that fits in a long. */
	public static boolean isNumeric(String s) {
		if (s == null || s.isEmpty() || s.length() > 19)
			return false;
		for (int i = 0; i < s.length(); i++)
			if (s.charAt(i) < '0' || s.charAt(i) > '9')
				return false;
		try {
			Long.parseLong(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static char[] copyChars(char[] c) {
		return c == null ? null : c.clone();
	}

	public static char[] cloneChars(char[] c) {
		return copyChars(c);
	}

	/** The exception's message, or its class name when it has none. */
	public static String exceptionToString(Throwable t) {
		String msg = t.getMessage();
		return msg != null ? msg : t.getClass().getName();
	}

	/** Logs the exception to standard error; never throws. */
	public static void report(Throwable t) {
		System.err.println("Error: " + exceptionToString(t));
	}

	public static void logError(Throwable t) {
		report(t);
	}

	/** Throws a usage error when argv holds fewer than min or more than max arguments. */
	public static void checkArgCount(String cmd, String[] argv, int min, int max) {
		int n = countOf(argv);
		if (n < min || n > max)
			throw new IllegalArgumentException("Usage error: " + cmd + " expects "
					+ (min == max ? String.valueOf(min) : min + " to " + max) + " argument(s), got " + n);
	}

	/** The identities, one element each: :identity -id ALIAS -trusted BOOL DESCRIPTION. */
	public static void writeIdentities(XmlEmitter b, java.util.Collection identities) {
		Utils.listEntries(b, "identity", identities);
	}

	/** One identity in full: its certificate's subject, issuer, validity and fingerprints. */
	public static void writeIdentity(XmlEmitter b, ClientCredential identity)
			throws java.security.NoSuchAlgorithmException, java.security.cert.CertificateEncodingException {
		Utils.describeEntry(b, "identity", identity);
	}

	/** The rest of the source as UTF-8 text; the source is closed. */
	public static String readString(ByteSource src) throws java.io.IOException {
		try {
			return new String(src.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} finally {
			src.close();
		}
	}

	//--- asset helpers (export) ---

	/**
	 * The content of an asset from its content element (size, type, type/@ext); null without one.
	 */
	public static AssetContent create(AbstractServerConnection conn, Object namespaces, XmlElement content) {
		return AssetContent.of(content);
	}

	public static AssetContent contentOf(AbstractServerConnection conn, java.util.TreeMap namespaces, XmlElement content) {
		return AssetContent.of(content);
	}

	/** The number of command arguments; 0 for none (null). */
	public static int parseArgs(String[] args) {
		return args == null ? 0 : args.length;
	}

	//--- archive and file helpers ---

	/**
	 * @return -1 if both files hold the same bytes, else the offset of the first byte that differs
	 *         (the shorter length when one file is a prefix of the other).
	 */
	public static long diffOffset(File a, File b) throws java.io.IOException {
		InputStream ia = new BufferedInputStream(new FileInputStream(a), 65536);
		try {
			InputStream ib = new BufferedInputStream(new FileInputStream(b), 65536);
			try {
				long offset = 0;
				while (true) {
					int ca = ia.read();
					int cb = ib.read();
					if (ca != cb) return offset;
					if (ca == -1) return -1;
					offset++;
				}
			} finally {
				ib.close();
			}
		} finally {
			ia.close();
		}
	}

	/**
	 * Extracts every entry of the archive into dir.
	 *
	 * @param preservePaths keep the entries' paths below dir; otherwise only their base names
	 * @param preserveTimes not used: the archive entries carry no times
	 * @param overwrite replace files that exist already; otherwise an existing file is an error
	 * @param quiet not used
	 * @param listener not used
	 * @param close close the archive when done
	 * @return the number of files written
	 */
	public static long extract(ArchiveStream archive, File dir, boolean preservePaths, boolean preserveTimes,
			boolean overwrite, boolean quiet, Object listener, boolean close) {
		try {
			long count = 0;
			String root = dir.getCanonicalPath();
			try {
				EntrySource entry;
				while ((entry = archive.getNextEntry(false)) != null) {
					String label = entry.getLabel();
					if (label == null || label.length() == 0) continue;
					String path = label.replace('\\', '/');
					boolean isDir = path.endsWith("/");
					while (path.startsWith("/")) path = path.substring(1);
					if (!preservePaths) path = ArchiveStream.getBaseName(path, "/");
					if (path == null || path.length() == 0) continue;
					File target = new File(dir, path);
					String tp = target.getCanonicalPath();
					if (!tp.equals(root) && !tp.startsWith(root + File.separator)) {
						throw new Exception("Archive entry is outside the destination directory: " + label);
					}
					if (isDir) {
						target.mkdirs();
						continue;
					}
					if (target.exists() && !overwrite) {
						throw new Exception("File already exists: " + target.getAbsolutePath());
					}
					if (target.getParentFile() != null) target.getParentFile().mkdirs();
					ByteSource in = entry.openStream();
					OutputStream out = new FileOutputStream(target);
					try {
						StreamCopy.copy(in, out);
					} finally {
						out.close();
					}
					count++;
				}
			} finally {
				if (close) archive.close();
			}
			return count;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public static long extract(ArchiveStream archive, File dir, boolean preservePaths, boolean preserveTimes,
			boolean overwrite, Object listener, boolean close) {
		return extract(archive, dir, preservePaths, preserveTimes, overwrite, false, listener, close);
	}

	/**
	 * The asset.create request that imports one entry: the namespace (the import namespace plus
	 * the entry's directory, or the metadata namespace, relative to the import namespace when
	 * so marked), the name (the metadata name or the file name), the logical type, the
	 * collected metadata, the file's location for a referenced file and the archive options.
	 * The caller attaches the content.
	 */
	public static ServiceInvocation importRequest(AbstractServerConnection server, Construct construct,
			ImportOptions options, String entryName, EntryProperties entry) {
		String path = FileUtils.toForwardSlashes(entryName);
		int slash = path.lastIndexOf('/');
		String base = options.defaultName == null ? "/" : options.defaultName;
		String namespace;
		if (entry.checksum == null)
			namespace = ArchiveStream.joinPath(base, slash < 0 ? null : path.substring(0, slash), "/");
		else
			namespace = entry.complete ? ArchiveStream.joinPath(base, entry.checksum, "/") : entry.checksum;
		XmlElement ns = new XmlElement("namespace", namespace);
		ns.setAttribute("create", "true");
		StringBuilder args = new StringBuilder(ns.toString());
		args.append(new XmlElement("name", entry.target != null ? entry.target : path.substring(slash + 1)));
		if (entry.group != null)
			args.append(new XmlElement("type", entry.group));
		XmlElement meta = new XmlElement("meta");
		if (entry.entries != null)
			for (Object o : entry.entries) {
				XmlElement e = (XmlElement) o;
				if (e.name == "raw-xml" && e.children != null)
					for (Object c : e.children)
						meta.addChild(((XmlElement) c).copy());
				else
					meta.addChild(e.copy());
			}
		if (entry.metadata != null)
			meta.addChild(entry.metadata.copy());
		if (meta.hasChildren())
			args.append(meta);
		if (construct.hasCallback())
			args.append(new XmlElement("reference", new File(entry.name).toURI().toString()));
		if (entry.options != null) {
			XmlBuilder archive = new XmlBuilder();
			entry.options.writeXml(archive);
			args.append(archive.document());
		}
		return new ServiceInvocation(server, "asset.create", args.toString(), 0);
	}

	/**
	 * The request to the construct's consumer service: its argument text, with each addition
	 * filled from the entry ("path", "name", "namespace", "type" as values, "metadata" as the
	 * collected elements).
	 */
	public static ServiceInvocation consumerRequest(AbstractServerConnection server, ImportOptions options,
			arc.file.matching.ConsumerService consumer, String entryName, EntryProperties entry) {
		try {
			XmlElement args = new arc.xml.XmlDoc().parse("<args>" + (consumer.args == null ? "" : consumer.args) + "</args>");
			String path = FileUtils.toForwardSlashes(entryName);
			XmlElement meta = new XmlElement("metadata");
			if (entry.entries != null)
				for (Object o : entry.entries)
					meta.addChild(((XmlElement) o).copy());
			if (consumer.additions != null)
				for (Object o : consumer.additions) {
					arc.file.matching.ConsumerService.Addition a = (arc.file.matching.ConsumerService.Addition) o;
					if ("metadata".equals(a.name))
						a.addNode(args, a.name, meta);
					else
						a.addValue(args, a.name, "path".equals(a.name) ? path
								: "name".equals(a.name) ? path.substring(path.lastIndexOf('/') + 1)
								: "namespace".equals(a.name) ? options.defaultName
								: "type".equals(a.name) ? entry.group : null);
				}
			StringBuilder text = new StringBuilder();
			if (args.children != null)
				for (Object c : args.children)
					text.append(c);
			return new ServiceInvocation(server, consumer.service, text.toString(), 0);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/** Whether the namespace exists on the server (asset.namespace.exists). */
	public static boolean namespaceExists(AbstractServerConnection server, String namespace) {
		ServiceInvocation call = new ServiceInvocation(server, "asset.namespace.exists",
				new XmlElement("namespace", namespace).toString(), 0);
		try {
			return call.execute(null, null).booleanValue("exists", false);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		} finally {
			call.release();
		}
	}

	/** The application's settings file (aterm: its login and logging settings); null until configured. */
	private static PropertiesFile settings;

	public static void configure(PropertiesFile file) {
		settings = file;
	}

	/** The root element of the settings, or null when none are configured. */
	public static XmlElement getConfig() {
		return settings == null ? null : settings.getProperties();
	}

	public static void save() {
		if (settings != null) {
			settings.saveProperties(settings.file, settings.getProperties());
		}
	}

	/** The server a connection belongs to. */
	public static arc.mf.client.RemoteServer serverOf(AbstractServerConnection connection) {
		return (arc.mf.client.RemoteServer) connection.client;
	}

	//--- network helpers (client) ---

	/** A 16-bit big-endian unsigned length. */
	public static int readLength(java.io.DataInputStream in) throws java.io.IOException {
		return in.readUnsignedShort();
	}

	public static boolean isNullOrEmpty(java.util.Collection c) {
		return CollectionUtil.isEmpty(c);
	}

	/**
	 * Reads an HTTP message head (start line and headers, up to the blank line) and returns it as a
	 * request whose body is the rest of the stream; null when the stream is at its end.
	 */
	public static arc.http.HttpRequest readRequest(LineReader in) throws java.io.IOException {
		String first = in.readLine();
		while (first != null && first.length() == 0)
			first = in.readLine();
		if (first == null)
			return null;
		java.util.List headers = new java.util.ArrayList();
		String line;
		while ((line = in.readLine()) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon > 0)
				headers.add(new KeyValue(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
		}
		return new arc.http.HttpRequest(0, 0, null, null, new HttpContext(first), headers, new RequestSource(in));
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
