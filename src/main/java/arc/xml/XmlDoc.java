package arc.xml;

import archive.ContentHandler;
import archive.ContentHandlers;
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

/**
 * Holds the last parsed document. Parsers and string builders are pooled in static stacks shared
 * by every instance, so pool access is synchronized.
 */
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
    this.handler = ContentHandlers.DEFAULT;
  }
  
  public final XmlElement parse(final String input) throws XmlDoc$ExParseError, ParserConfigurationException, SAXException {
    return this.parse(new StringReader(input));
  }
  
  public final XmlElement parse(final Reader input) throws XmlDoc$ExParseError, ParserConfigurationException, SAXException {
    // Cleared first so a failed parse leaves document null rather than an earlier result.
    this.document = null;
    final XmlParser parser = acquireParser();
    try {
      final ParseResult parsingResult = parser.parse(input, this, this.handler);
      this.document = parsingResult.root;
    }
    catch (SAXParseException ex) {
      throw new XmlDoc$ExParseError(ex.getMessage());
    }
    finally {
      // Returned to the pool even when parsing throws, so the same parser is reused afterwards.
      releaseParser(parser);
    }
    return this.document;
  }
  
  @Override
  public final String toString() {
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
    // Cleared on return so the next borrower always gets an empty builder.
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
  
}
