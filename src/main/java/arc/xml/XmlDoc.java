/*
 * Parses XML text into an XmlElement tree kept in the public document field, and keeps
 * process-wide pools of parsers and string builders. Each parse takes a parser from a shared stack
 * under the class lock, runs it outside the lock, and pushes it back afterwards, so parsers are
 * reused across XmlDoc objects and threads while each serves one parse at a time. The nested
 * exceptions format their messages through one shared builder.
 */
package arc.xml;

import archive.ContentHandler;
import archive.EmptyStreamSource;
import archive.ParseResult;
import archive.XmlElement;
import archive.XmlParser;

import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class XmlDoc
{
  private static final Map cache;
  public XmlElement document;
  public boolean validating;
  private ContentHandler handler;
  private static Stack parserPool;
  private static Stack builderPool;
  private static boolean strict;
  
  static {
    cache = new HashMap();
    parserPool = new Stack();
    builderPool = new Stack();
    strict = false;
  }
  
  public XmlDoc() {
    this.document = null;
    this.validating = false;
    this.handler = EmptyStreamSource.INSTANCE;
  }
  
  public final XmlElement parse(final String input) throws XmlDoc.ExParseError, ParserConfigurationException, SAXException {
    return this.parse(new StringReader(input));
  }
  
  public final XmlElement parse(final Reader input) throws XmlDoc.ExParseError, ParserConfigurationException, SAXException {
    // Cleared first so that a parse that throws leaves document null rather than holding the
    // previous tree.
    this.document = null;
    final XmlParser parser = acquireParser();
    try {
      final ParseResult parsingResult = parser.parse(input, this, this.handler);
      this.document = parsingResult.root;
    }
    finally {
      // Runs even when parsing throws, so the parser goes back to the pool on every path out of
      // the try.
      releaseParser(parser);
    }
    return this.document;
  }
  
  @Override
  public final String toString() {
    // An XmlDoc that has not parsed, or whose last parse failed, prints as the empty string.
    if (this.document == null) {
      return "";
    }
    return this.document.toString();
  }
  
  private static synchronized XmlParser acquireParser() throws ParserConfigurationException, SAXException {
    XmlParser parser = null;
    if (parserPool.isEmpty()) {
      parser = new XmlParser();
    }
    else {
      parser = (XmlParser)parserPool.pop();
    }
    return parser;
  }
  
  private static synchronized void releaseParser(final XmlParser parser) {
    parserPool.push(parser);
  }
  
  private static synchronized StringBuilder acquireBuilder() {
    if (builderPool.isEmpty()) {
      return new StringBuilder();
    }
    return (StringBuilder)builderPool.pop();
  }
  
  private static synchronized void releaseBuilder(final StringBuilder builder) {
    // Cleared before pooling so the next borrower starts from an empty builder; a caller must not
    // touch a builder after returning it, since another caller may already hold it.
    builder.setLength(0);
    builderPool.push(builder);
  }

  public static boolean isEnabled() {
    return false;
  }
  
  public static StringBuilder borrowBuilder() {
    return acquireBuilder();
  }
  
  public static void returnBuilder(final StringBuilder builder) {
    releaseBuilder(builder);
  }
  
  public static Map getCache() {
    return cache;
  }
  
  public static class ExParseError extends Exception
  {
  	private String detail;
  	public String context;
  	public String input;
  	public String location;

  	public ExParseError(final String detail, final Throwable cause) {
  		// The message handed to the superclass is built while context, input and location are
  		// still null; getMessage rebuilds it from the current fields instead.
  		super(buildMessage("XML", (String)null, (String)null, (String)null, detail), cause);
  		this.context = null;
  		this.input = null;
  		this.location = null;
  		this.detail = detail;
  	}

  	public ExParseError(final String s) {
  		this(s, null);
  	}

  	/**
  	 * Reads the public fields at call time, so setting them after construction changes the
  	 * message.
  	 */
  	@Override
  	public String getMessage() {
  		return buildMessage("XML", this.context, this.input, this.location, this.detail);
  	}

  	private static String buildMessage(final String kind, final String s, final String s2, final String s3, final String s4) {
  		String s5 = "Error while parsing " + kind;
  		if (s != null) {
  			s5 = s5 + ": " + s;
  		}
  		if (s2 != null) {
  			s5 = s5 + " parsing '" + s2 + "'";
  		}
  		if (s3 != null) {
  			s5 = s5 + ": at " + s3;
  		}
  		return s5 + ": " + s4;
  	}

  }

  public static class ExXslParseError extends Exception
  {
    public String context;
    public String input;

    public ExXslParseError() {
      this.context = null;
      this.input = null;
    }

    @Override
    public String getMessage() {
      return ExParseError.buildMessage("XSL", this.context, this.input, (String)null, (String)null);
    }

  }

  /**
   * A path that cannot be parsed. Unchecked: path lookups are called from code that declares no
   * path exceptions.
   */
  public static class ExInvalidPathSyntax extends RuntimeException
  {
    public ExInvalidPathSyntax(final String path, final String msg) {
      super("Invalid path '" + path + "': " + msg);
    }
  }
}
