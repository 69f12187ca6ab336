/*
 * Pairs an element being built with the text buffer borrowed from XmlDoc for it.
 */
package archive;

import arc.xml.XmlDoc;

public final class ElementFrame {
    public ElementFrame(XmlElement e) {
        element = e;
        text = XmlDoc.borrowBuilder();
    }
    public XmlElement element;
    public StringBuilder text;
}
