/*
 * Builds an XmlElement tree from SAX events through a stack of ElementFrame objects.
 * startPrefixMapping queues namespace declarations, and startElement turns them and the element's
 * attributes into XmlAttribute objects, links the new element to the frame below or makes it the
 * root, and pushes its frame. characters appends text to the top frame, and endElement pops that
 * frame and stores the text as the element's value. The first characters chunk is checked for an
 * XML declaration to record the version. doc must be set before text arrives, because characters
 * reads its validating flag; reset clears doc, root and frames between documents.
 */
package archive;

import arc.xml.XmlDoc;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implements builder on top of SAX2 event handlers.
 */
public final class XmlBuilderHandler
                extends DefaultHandler {
    public XmlBuilderHandler() {
        doc = null;
        atStart = true;
    }

    /**
     * Resets the per-document flags and the detected version.
     */
    @Override
    public final void startDocument() {
        atStart = true;
        expectingVersion = true;
        version = null;
        xml11 = false;
    }

    @Override
    public final void endDocument() {
    }

    /**
     * Collects text for the current element. The first chunk is checked
     * for an XML declaration to detect the version.
     */
    @Override
    public final void characters(char[] inputChars, int start, int length)
            throws SAXException {
        if (expectingVersion) {
            if (StringUtils.startsWithChars(Arrays.copyOfRange(inputChars, start, start + length), XML_DECL_PREFIX)) {
                // 15 is the length of XML_DECL_PREFIX; p0 advances to the next quote, so for <?xml
                // version="1.1"?> it stops three characters on and ver is "1.1".
                int p0 = start + 15;
                for (int p1 = p0; p1 < start + length && inputChars[p1] != '"'; p1++)
                    p0++;
                String ver = new String(inputChars, start + 15, p0 - start - 15);
                // Versions are compared as strings, so "1.0" stays below while "1.1" or "2.0"
                // switch on XML 1.1 handling, which XmlDoc must have enabled.
                if (ver.compareTo("1.1") >= 0) {
                    if (!XmlDoc.isEnabled())
                        throw new SAXException("Cannot process XML version 1.1 - "
                                + "it needs to be enabled in order to process version 1.1 or later.");
                    xml11 = true;
                }
                version = ver;
            }
            // whether or not we had a version, we are now out of that expectations
            expectingVersion = false;
        }

        // While validating, chunks made only of whitespace are dropped entirely.
        if (doc.validating) {
            boolean quiet = true;
            for (int idx = start; idx < start + length; idx++)
                if (!Character.isWhitespace(inputChars[idx])) {
                    quiet = false;
                    break;
                }
            if (quiet)
                return;
        }

        // atStart is true after startDocument and after each endElement, so one leading newline is
        // dropped from the first text that follows them.
        if (atStart) {
            if (inputChars[start] == '\n') {
                // ignore first newline
                start++;
                length--;
            }
            atStart = false;
        }

        // A chunk holding only the dropped newline leaves nothing to append.
        if (length > 0)
            currentFrame().text.append(inputChars, start, length);
    }

    @Override
    public final void ignorableWhitespace(char[] inputChars, int start, int length) {
    }

    @Override
    public final void processingInstruction(String target, String data) {
    }

    @Override
    public final void startPrefixMapping(String prefix, String uri) {
        if (prefixes == null)
            prefixes = new Vector();
        NamespaceDecl w = new NamespaceDecl((byte) 0);
        // The default namespace has an empty prefix; storing null makes startElement name it plain
        // xmlns.
        w.prefix = (prefix.length() > 0) ? prefix : null;
        w.uri = uri;
        prefixes.add(w);
    }

    @Override
    public final void skippedEntity(String name) {
    }

    @Override
    public final void setDocumentLocator(Locator locator) {
    }

    @Override
    public final void endPrefixMapping(String prefix) {
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        atStart = false;
        ElementFrame v0 = currentFrame();

        XmlElement p0 = new XmlElement(qName);

        // pending namespace declarations become xmlns attributes
        if (prefixes != null) {
            for (int idx = 0; idx < prefixes.size(); idx++) {
                NamespaceDecl w = (NamespaceDecl) prefixes.get(idx);
                String __qn = (w.prefix == null) ? "xmlns" :
                                            "xmlns:" + w.prefix;

                String value = w.uri;
                p0.addAttribute(new XmlAttribute(__qn, value));
            }
            // Cleared so the queued declarations attach only to the element now being started.
            prefixes.clear();
        }

        if (attributes.getLength() > 0)
            for (int i = 0; i < attributes.getLength(); i++) {
                String _qn = attributes.getQName(i);
                String value = attributes.getValue(i);

                // values of XML 1.0 documents are sanitized
                value = xml11 ? value : TextUtil.sanitize(value);
                p0.addAttribute(new XmlAttribute(_qn, value));
            }

        // v0 was read before this push, so it is the parent frame; with no frame below, the
        // element becomes the root.
        frames.push(new ElementFrame(p0));

        if (v0 == null) {
            root = p0;
        } else
            v0.element.addChild(p0);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        // Pops the frame pushed by the matching startElement.
        ElementFrame v0 = (ElementFrame) frames.pop();
        boolean xml1xCompatible = this.xml11;

        // Empty text leaves the element's value untouched; XML 1.0 text is sanitized, while XML
        // 1.1 text is kept as is.
        if (v0.text.length() > 0) {
            if (xml1xCompatible)
                v0.element.value = v0.text.toString();
            else
                v0.element.value = TextUtil.sanitize(v0.text.toString());
        }

        // The buffer goes back to XmlDoc, so the frame's text must not be used after this.
        XmlDoc.returnBuilder(v0.text);

        atStart = true;
    }

    @Override
    public final InputSource resolveEntity(String publicId, String systemId)
            throws IOException {
        // With no resolver, every external entity reads as empty text; otherwise the resolver's
        // stream serves every entity whatever its ids, and any failure becomes an IOException.
        if (entityResolver == null) {
            return new InputSource(new StringReader(""));
        } else {
            try {
                InputStream in = entityResolver.openStream();
                return new InputSource(in);
            } catch (Throwable t) {
                throw new IOException(t);
            }
        }
    }

    /**
     * Clear element stack etc.
     */
    public final void reset() {
        // prefixes and version are left as they are; startDocument resets version for the next
        // document.
        this.doc = null;
        root = null;
        frames.clear();
    }

    private ElementFrame currentFrame() {
        return (frames.size() == 0) ? null
                                        : (ElementFrame) frames.peek();
    }

    XmlDoc doc;
    XmlElement root;
    private Stack frames = new Stack();
    private List prefixes = null;
    boolean atStart = false;
    private boolean expectingVersion = false;
    ContentHandler entityResolver = null;
    String version;
    private boolean xml11 = false;
    private static final char[] XML_DECL_PREFIX = { '<', '?', 'x', 'm', 'l', ' ',
                                        'v', 'e', 'r', 's', 'i', 'o', 'n', '=', '"' };
}
