/*
 * Builds an XmlElement tree inside an XmlDocMaker from event calls: startElement attaches a new
 * element to the current one and pushes it, text calls write to the element on top of the stack,
 * and endElement pops it. Each endElement must match an earlier startElement, and reset clears the
 * stack and root before a new document.
 */
package archive;

import arc.xml.XmlDocMaker;

import java.util.Collection;

public final class MessageBuilder extends XmlEmitter {

	public XmlDocMaker docMaker;

	public MessageBuilder() {
		this(new XmlDocMaker("root"));
	}

	public MessageBuilder(XmlDocMaker docMaker) {
		this.docMaker = docMaker;
	}

	/**
	 * With wrap true the node itself becomes a child of the current element; with wrap false only
	 * its children are moved over. A null node does nothing.
	 */
	public final void addNode(XmlElement node, boolean wrap) throws XmlDocMaker.ExNoRootNode {
		XmlElement current;
		if (node != null) {
			current = docMaker.getCurrent();
			if (current != null) {
				if (wrap)
					current.addChild(node);
				else {
					if (node.children != null) {
						for (XmlElement child : (Collection<XmlElement>) node.children) {
							current.addChild(child);
						}
					}
				}
			} else {
				throw new XmlDocMaker.ExNoRootNode();
			}
		}
	}

	public final void startElement(String elementName, String attributes[]) {
		XmlElement element = new XmlElement(elementName);
		if (attributes != null) {
			// attributes holds name/value pairs, so {"id","7","x",null} adds id="7" and drops x
			// because its value is null.
			for (int i = 0; i < attributes.length; i += 2) {
				String name = attributes[i];
				String rawValue = attributes[i + 1];
				if (rawValue != null)
					element.addAttribute(new XmlAttribute(name, rawValue));
			}
		}
		XmlElement current = docMaker.getCurrent();
		if (current != null)
			current.addChild(element);
		// the first element started becomes the root
		if (docMaker.stack.isEmpty())
			docMaker.root = element;
		docMaker.stack.push(element);
	}

	public final void addText(String text, boolean encoded) {
		XmlElement node = docMaker.getCurrent();
		node.text = text;
	}

	public final void appendText(String text) {
		if (text != null) {
			XmlElement node = docMaker.getCurrent();
			String currentText = node.getText(null);
			if (currentText == null)
				node.text = text;
			else {
				StringBuilder b = new StringBuilder();
				b.append(node.getText(null));
				b.append(text);
				node.text = b.toString();
			}
		}
	}

	public final void endElement() {
		docMaker.stack.pop();
	}

	public final void reset() {
		docMaker.stack.clear();
		docMaker.root = null;
	}

}
