/*
 * Wraps one namespace-aware SAX parser whose XMLReader reports problems back to this object, which
 * logs them with line and column in a MessageLog. parse points the reader at a reusable
 * XmlBuilderHandler, clears the log, runs the parse and returns the version and root that the
 * handler collected. Any failure is rethrown as XmlDoc.ExParseError carrying the last logged
 * message when there is one. The handler is reset in every case, so the next call starts empty.
 */
package archive;

import arc.xml.XmlDoc;

import java.io.Reader;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Parses XML text into an element tree with a SAX parser and collects
 * the parser's warnings and errors.
 */
public final class XmlParser
                    implements ErrorHandler
{
    public XmlParser()
            throws ParserConfigurationException, SAXException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setValidating(false);

        // apply features
        Set keys = XmlDoc.getCache().keySet();
        for (Iterator it1 = keys.iterator(); it1.hasNext();) {
            String feature = (String) it1.next();
            // Each cached key is passed as a SAX feature name with its Boolean value; a null value
            // would fail on unboxing.
            factory.setFeature(feature, ((Boolean) XmlDoc.getCache().get(feature)).booleanValue());
        }

        parser = factory.newSAXParser();
        errorLog = new MessageLog();

        // setup XMLReader
        XMLReader xmlReader = parser.getXMLReader();

        // handle errors
        xmlReader.setErrorHandler(this);

        Boolean validation = ((Boolean) XmlDoc.getCache().get("http://xml.org/sax/features/validation"));

        // Unless the cache turns validation on, the reader's validation feature is switched off
        // explicitly.
        if (validation == null || !validation) {
            xmlReader.setFeature("http://xml.org/sax/features/validation", false);
        }

        handler = new XmlBuilderHandler();
    }
    private SAXParser parser;
    private XmlBuilderHandler handler;
    private MessageLog errorLog;

    public final ParseResult parse(Reader r, XmlDoc doc, ContentHandler contentHandler)
            throws XmlDoc.ExParseError
    {
        InputSource inputSource = new InputSource(r);

        inputSource.setEncoding("UTF-8");

        try {
            handler.doc = doc;
            handler.atStart = true;
            handler.entityResolver = contentHandler;
            // Messages and counts left by an earlier parse are cleared when a message list exists.
            if (errorLog.messages != null) {
                errorLog.messages.clear();
                errorLog.warnings = 0;
                errorLog.errors = 0;
                errorLog.fatals = 0;
            }

            try {
                // Through the XMLReader, so that this parser stays the error handler and the
                // message carries the line and column.
                XMLReader reader = parser.getXMLReader();
                reader.setContentHandler(handler);
                reader.setEntityResolver(handler);
                reader.parse(inputSource);
            }
            catch (Throwable t) {
                // get last error or exception message
                String message = errorLog.lastMessage();
                // A logged parser message, which carries line and column, wins over the
                // exception's own text.
                if (message == null)
                    message = t.getMessage();
                throw new XmlDoc.ExParseError(message, t);
            }
            // version is null when no XML declaration was seen in the first text chunk.
            return new ParseResult(handler.version, handler.root);
        } finally {
            // Runs on success and failure alike, so a failed parse leaves no stale root or frames.
            handler.reset();
        }
    }

    @Override
    public final void warning(SAXParseException exception) {
        String position = "line " + exception.getLineNumber()
                                + ": column " + exception.getColumnNumber();
        errorLog.addWarning(position, exception.getLocalizedMessage());
    }

    @Override
    public final void error(SAXParseException exception) {
        String position = "line " + exception.getLineNumber()
                                + ": column " + exception.getColumnNumber();
        errorLog.addError(position, exception.getLocalizedMessage());
    }

    @Override
    public final void fatalError(SAXParseException exception) {
        String position = "line " + exception.getLineNumber()
                                + ": column " + exception.getColumnNumber();
        errorLog.addFatal(position, exception.getLocalizedMessage());
    }
}
