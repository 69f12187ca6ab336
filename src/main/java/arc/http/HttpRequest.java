package arc.http;

import archive.BoundedInputStream;
import archive.ByteSource;
import archive.ChunkedInput;
import archive.ContentWrapper;
import archive.HttpContext;
import archive.KeyValue;
import archive.Message;
import archive.AttributeNode;
import archive.ElementDef;
import archive.PathMap;
import archive.RequestBase;
import archive.RequestSource;
import archive.StringType;
import archive.StringUtils;
import archive.UrlCodec;
import archive.Util;
import archive.XmlElement;
import arc.xml.XmlDoc;
import arc.xml.XmlDocDefinition;

import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class HttpRequest extends RequestBase {

	/** An XML argument setting could not be parsed. */
	public static class ExXmlArgumentSyntax extends Exception {
		public ExXmlArgumentSyntax(String setting, String raw, String msg) {
			super("Syntax error in " + setting + " argument [" + raw + "]: " + msg);
		}
	}

	/** A variable setting could not be parsed. */
	public static class ExVarArgumentSyntax extends Exception {
		public ExVarArgumentSyntax(String setting, String raw, String msg) {
			super("Syntax error in " + setting + " variables [" + raw + "]: " + msg);
		}
	}

	private String path;                 //path in URL if applicable	
	private XmlElement xmlArgs = null;
	private Map params = null;			 //params keyed by lower-case name
	private Map rawParams = null;        //params keyed by name as given
	private InputStream input;
	/**
	 * -1 means not yet worked out. hasContent fills it from the headers, and Long.MAX_VALUE marks
	 * an unbounded body.
	 */
	public long bytesRemaining;
	private boolean streamUnbounded = false;

	/**
	 * The url of the page to which the reply should be sent.
	 */
	private String responseSource = null;

	private ByteSource body = null;
	private PathMap handler = null;
	/**
	 * getBody only opens a body while this stays -1.
	 */
	public int state = -1;
	/**
	 * Schema that ::xvars documents are checked against: a root holding var elements that carry a
	 * name attribute.
	 */
	private static XmlDocDefinition definition = new XmlDocDefinition();
	static {
		ElementDef var = new ElementDef("var", StringType.INSTANCE, "A variable", 0, 
		Integer.MAX_VALUE);
		var.addAttribute(new AttributeNode("name", StringType.INSTANCE, 
		"The name of the variable", 1));
		definition.rootNode.addChild(var);
	}
	
	/**
	 * <p> Creates the request, taking its body from the given source.
	 *
	 * @param httpContext the context of the request
	 * @param headers List of headers
	 * @param input source of the request body
	 * @throws java.net.MalformedURLException 
	 */
	public HttpRequest(int mode, int sessionMode, String context, String type, HttpContext httpContext, 
			List headers, RequestSource input) throws MalformedURLException {
		super(httpContext, headers);
		this.input = input.input;
		bytesRemaining = -1L;
		String url = context;
		if (url != null) {
			int idx;
			int mark = url.indexOf(":/");
			// A ":/" before any '?' marks an absolute URL, which java.net.URL reduces to its path
			// and query.
			if ((mark != -1) && ((idx = url.indexOf('?')) == -1 || mark < idx)) {
				URL parsedUrl;
				parsedUrl = new URL(url);
				url = parsedUrl.getFile();
			}
			// This loop runs at most once. The break lets an empty query leave early.
			while (true) {
				Collection stringParams = null;
				if ((idx = url.indexOf('?')) == -1) break;
				String tail = url.substring(idx + 1);
				url = url.substring(0, idx);
				stringParams = UrlCodec.split(tail, '&');
				// An empty query leaves all parameter maps null.
				if ((stringParams == null) || stringParams.size() == 0) {
					xmlArgs = null;
					params = null;
					rawParams = null;
					break;
				}
				url = processArgs(stringParams, url);
				break;
			}
		}
		
		path = url;
	}

	/**
	 * <p>A string to represent the request: the URL minus parameters,
	 * and the parameters in a readable form.
	 *
	 * @return String
	 */
	@Override
	public final String toString() {
		return path + " " + describeParams(null);
	}

	private String describeParams(Message pass) {
		// With no parameters toString ends in a trailing space, e.g. "/a ".
		if (params == null) return "";
		String str = "[";
		boolean first = true;
		Iterator i = params.keySet().iterator();
		String key;
		String value;
		while (i.hasNext()) {
			key = (String)i.next();
			value = (String)params.get(key);
			if (first)
				first = false;
			else
				str += ", ";
			// Null values print as empty, e.g. "[a=1, b=]", in HashMap order.
			str += key + "=" + ((value == null) ? "" : value);
		}
		str += "]";
		return str;
	}

	/**
	 * <p>The content type of the message body, or <code>null</code> if it has
	 * none. Exactly matches the contents of the HTTP <code>Content-Type</code> header
	 * including subtype and charset.
	 *
	 * @return String
	 */
	public final String getContentType() {
		return this.getHeader("Content-Type");
	}

	/**
	 * <p>The length of the message body in bytes, or <code>-1</code> if length
	 * unknown. Derived from the <code>Content-Length</code> header.
	 *
	 * @return long
	 */
	public final long getContentLength() {
		String raw = this.getHeader("Content-Length");
		if (raw == null) return -1L;
		try {
			long len = Long.parseLong(raw);
			// Long.MAX_VALUE counts as unknown, like a missing or malformed header, because
			// hasContent uses it for unbounded bodies.
			if (len == Long.MAX_VALUE)
				return -1L;
			else
				return len;
		} catch (Throwable t) {
			return -1L;
		}
	}

	/**
	 * <p>Extracts the charset parameter from a content type, or <code>null</code>
	 * if there is none.
	 *
	 * @param desc the content type.
	 * @return the charset name.
	 */
	public static String extractCharset(String desc) {
		if (desc == null) return null;
		int idx = desc.indexOf("charset=");
		if (idx == -1) return null;
		// 8 is the length of "charset=". For "text/html; charset=UTF-8" this gives "UTF-8", and
		// quotes are kept.
		desc = desc.substring(idx + 8);
		idx = desc.indexOf(';');
		if (idx == -1)
			return desc;
		else
			return desc.substring(0, idx);
	}

	/**
	 * <p>Opens the message body, bounded by its length or read in chunks.
	 * Returns <code>null</code> if there is no body or the request is not in
	 * its initial state.
	 *
	 * @return a {@link archive.ByteSource} object.
	 */
	public final ByteSource getBody() {
		if (state != -1) return null;
		if (this.hasContent() && this.getHeader("Content-Length") != null) {
			if (bytesRemaining == 0L) return null;
			long len = bytesRemaining;
			body = new BoundedInputStream(input, len);
			body.contentType = this.getContentType();
			// This leaves zero bytes, so a second call returns null.
			this.bytesRemaining -= len;
			return body;
		} else {
			// Only a chunked Transfer-Encoding yields a body here.
			String xfer = this.getHeader("Transfer-Encoding");
			if (xfer == null) return null;
			if (!xfer.equalsIgnoreCase("chunked")) return null;
			body = new ContentWrapper(new ChunkedInput(input));
			body.contentType = this.getContentType();
			return body;
		}
	}

	/** <p>Whether the request has a body, given by its length or chunked transfer encoding.</p> */
	public boolean hasContent() {
		// Once a body is marked unbounded, later calls report no content.
		if ((bytesRemaining == Long.MAX_VALUE) && streamUnbounded) return false;
		if (bytesRemaining == -1L) {
			String len = getHeader("Content-Length");
			if (len == null) {
				boolean chunked = StringUtils.equalsIgnoreCaseNullSafe(getHeader("Transfer-Encoding"), "chunked");
				if (chunked) {
					bytesRemaining = Long.MAX_VALUE;
					streamUnbounded = true;
				} else {
					return false; // no content
				}
			} else {
				// A non-numeric Content-Length throws NumberFormatException here, unlike
				// getContentLength.
				bytesRemaining = Long.parseLong(len);
				if (bytesRemaining == Long.MAX_VALUE) {
					streamUnbounded = true;
				}
			}
		}
		return true;
	}

	/**
	 * A null argument gives null. Any parse failure becomes ExXmlArgumentSyntax naming the setting
	 * and the raw text.
	 */
	private static XmlElement parseXmlArgs(String source, String rawArgs) throws HttpRequest.ExXmlArgumentSyntax {
		if (rawArgs == null) return null;
		try {
			XmlDoc tree = new XmlDoc();
			tree.parse(new StringReader(rawArgs));
			return tree.document;
		} catch (Throwable t) {
			throw new HttpRequest.ExXmlArgumentSyntax(source, rawArgs, t.getMessage());
		}
	}
	
	private static XmlElement unsupportedShellArgs() {
		throw new RuntimeException("Using shell arguments in HTML not currently supported");
	}

	/**
	 * Keys starting "::" are settings matched case-insensitively, and all other keys become
	 * parameters. Returns the path, which ::processor can replace.
	 */
	private String processArgs(Collection args, String path) {
		if (Util.isEmpty(args)) return path;
		String raw;
		String processor;
		try {
			Iterator i = args.iterator();
			while (i.hasNext()) {
				KeyValue pair = (KeyValue)i.next();
				if (pair.key.equalsIgnoreCase("::sargs")) {
					// ::sargs and ::xargs share xmlArgs, so only one of them can appear, and only
					// once.
					if (xmlArgs == null) {
						xmlArgs = unsupportedShellArgs();
					} else {
						throw new Exception("A ::sargs variable can only be set once.");
					}
				} else if (pair.key.equalsIgnoreCase("::xargs")) {
					if (xmlArgs == null) {
						xmlArgs = parseXmlArgs("::xargs", pair.value);
					} else {
						throw new Exception("An ::xargs variable can only be set once.");
					}
				} else if (pair.key.equalsIgnoreCase("::response")) {
					responseSource = pair.value;
					// "referrer" in any case is replaced by the Referer header, which can be null.
					if (responseSource.equalsIgnoreCase("referrer")) {
						responseSource = this.getHeader("Referer");
					}                                                    
				} else if (pair.key.equalsIgnoreCase("::processor")) {
					if (params == null) {
						params = new HashMap(args.size());
						rawParams = new HashMap(args.size());
					}
					// The original path is kept as the "referrer" parameter, and a later plain
					// referrer value is joined onto it.
					params.put("referrer", path);
					rawParams.put("referrer", path);
					path = pair.value;
				} else if (pair.key.equalsIgnoreCase("::xvars")) {
					applyVariable("::xvars", pair.value, parseXmlArgs("::xvars", pair.value));
				} else if (pair.key.equalsIgnoreCase("::svars")) {
					applyVariable("::svars", pair.value, unsupportedShellArgs());
				} else {
					if (params == null) {
						params = new HashMap(args.size());
						rawParams = new HashMap(args.size());
					}
					// Repeated names are joined, so a=1&a=2 gives "1, 2". Names differing only in
					// case merge here but stay separate in rawParams.
					raw = (String)params.get(pair.key.toLowerCase());
					params.put(pair.key.toLowerCase(), joinValues(raw, pair.value));
					raw = (String)rawParams.get(pair.key);
					rawParams.put(pair.key, joinValues(raw, pair.value));
				}
			}
		} catch (Throwable t) {
			// Checked exceptions escape unwrapped, even though processArgs declares none.
			throw sneakyThrow(t);
		}
		return path;
	}
	
	private static String joinValues(String existingValue, String value) {
		if (existingValue == null) return value;
		return existingValue + ", " + value;
	}
	
	/**
	 * Validates the document, then stores each var under its name. A later var with the same name
	 * overwrites the earlier one. Any failure, including a null document, becomes
	 * ExVarArgumentSyntax.
	 */
	private void applyVariable(String setting, String pass, XmlElement variables) throws HttpRequest.ExVarArgumentSyntax {
		try {
			definition.rootNode.validateContent(variables.getPath(), variables, false, false, true, null);
			List vars = variables.children;
			if ((vars == null) || (vars.size() == 0)) return;
			if (params == null) {
				params = new HashMap(vars.size());
				rawParams = new HashMap(vars.size());
			}
			XmlElement var;
			for (int i4 = 0; i4 < vars.size(); ++i4) {
				var = (XmlElement)vars.get(i4);
				params.put(var.getAttribute("@name").toLowerCase(), var.getValue((ElementDef) null));
				rawParams.put(var.getAttribute("@name"), var.getValue((ElementDef) null));
			}
		} catch (Throwable t) {
			throw new HttpRequest.ExVarArgumentSyntax(setting, pass, t.getMessage());
		}
	}

	// Rethrows any throwable, checked or not, without wrapping it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased, so the original throwable propagates. The return type lets callers
		// write "throw sneakyThrow(t)".
		throw (T) thrown;
	}
}
