package archive;

import java.util.Stack;

/**
 * Builds XML text: elements, attributes, text and raw XML fragments. The result may hold several
 * top-level elements (service arguments). Reading the result closes any element still open.
 * Attribute arrays hold name/value pairs; pairs with a null value are skipped.
 */
public class XmlBuilder extends XmlEmitter {

	public String version = "1.0";
	public String encoding = "UTF-8";
	private String declaration = null;
	private XmlElement root = new XmlElement("");
	private final Stack stack = new Stack();

	public XmlBuilder() {
		stack.push(root);
	}

	/** XML text kept as is. */
	private static final class Raw extends XmlElement {
		private final String xml;

		Raw(String xml) {
			super("");
			this.xml = xml;
		}

		@Override
		protected void write(StringBuilder b) {
			b.append(xml);
		}

		@Override
		public XmlElement copy() {
			return new Raw(xml);
		}
	}

	private XmlElement current() {
		return (XmlElement) stack.peek();
	}

	public final void reset() {
		root = new XmlElement("");
		stack.clear();
		stack.push(root);
		declaration = null;
	}

	public final void declaration(String version, String encoding) {
		this.version = version;
		this.encoding = encoding;
		declaration = "<?xml version=\"" + version + "\""
				+ (encoding == null ? "" : " encoding=\"" + encoding + "\"") + "?>";
	}

	// --- primitives

	@Override
	public final void startElement(String name, String[] attributes) {
		XmlElement e = new XmlElement(name);
		if (attributes != null)
			for (int i = 0; i + 1 < attributes.length; i += 2)
				if (attributes[i + 1] != null)
					e.addAttribute(new XmlAttribute(attributes[i], attributes[i + 1]));
		current().addChild(e);
		stack.push(e);
	}

	@Override
	public final void addText(String text, boolean encoded) {
		if (text == null)
			return;
		if (encoded) {
			current().addChild(new Raw(text));
		} else {
			StringBuilder b = new StringBuilder();
			XmlElement.escape(b, text, false);
			current().addChild(new Raw(b.toString()));
		}
	}

	@Override
	public final void endElement() {
		if (stack.size() > 1)
			stack.pop();
	}

	// --- open / close

	public final void begin(String name, String[] attributes) {
		startElement(name, attributes);
	}

	public final void push(String name, String[] attributes) {
		startElement(name, attributes);
	}

	public final void openElement(String name, String[] attributes) {
		startElement(name, attributes);
	}

	public final void add(String name, String[] attributes) {
		startElement(name, attributes);
	}

	public final void addElement(String name, String[] attributes) {
		startElement(name, attributes);
	}

	public final void end() {
		endElement();
	}

	public final void closeElement() {
		endElement();
	}

	public final void pop() {
		endElement();
	}

	/**
	 * Adds an attribute to the open element, also after its children were written.
	 */
	public final void attribute(String name, Object value) {
		if (value != null && stack.size() > 1)
			current().addAttribute(new XmlAttribute(name, value.toString()));
	}

	// --- whole elements

	public final void element(String name, String[] attributes, Object value) {
		element(name, attributes, value == null ? null : value.toString());
	}

	public final void element(String name, Object value) {
		element(name, null, value == null ? null : value.toString());
	}

	public final void add(String name, String[] attributes, Object value) {
		element(name, attributes, value);
	}

	public final void add(String name, Object value) {
		element(name, value);
	}

	public final void addElement(String name, boolean value) {
		element(name, String.valueOf(value));
	}

	public final void addValue(String name, String[] attributes, Object value) {
		element(name, attributes, value);
	}

	public final void addValue(String name, Object value) {
		element(name, value);
	}

	public final void addBoolean(String name, boolean value) {
		element(name, String.valueOf(value));
	}

	public final void addFlag(String name, boolean value) {
		element(name, String.valueOf(value));
	}

	public final void flag(String name, boolean value) {
		element(name, String.valueOf(value));
	}

	public final void setParameter(String name, String[] attributes, String value) {
		element(name, attributes, value);
	}

	// --- raw and nested content

	public final void appendRaw(String xml) {
		addText(xml, true);
	}

	/**
	 * escape: the text is plain text to be escaped rather than XML.
	 */
	public final void appendRaw(String xml, boolean escape) {
		addText(xml, !escape);
	}

	public final void setNamespace(String xml) {
		addText(xml, true);
	}

	public final void append(XmlElement e) {
		append(e, true);
	}

	/**
	 * Adds a copy of e under the open element; without wrap only e's children are added. A null
	 * element adds nothing.
	 */
	public final void append(XmlElement e, boolean wrap) {
		if (e == null)
			return;
		if (wrap) {
			current().addChild(e.copy());
		} else if (e.children != null) {
			for (Object o : e.children)
				current().addChild(((XmlElement) o).copy());
		}
	}

	// --- result

	/**
	 * The XML text built so far. Elements still open are closed first.
	 */
	public final String build() {
		while (stack.size() > 1)
			stack.pop();
		StringBuilder b = new StringBuilder();
		if (declaration != null)
			b.append(declaration);
		if (root.children != null)
			for (Object o : root.children)
				((XmlElement) o).write(b);
		return b.toString();
	}

	public final String document() {
		return build();
	}

	public final String toXml() {
		return build();
	}

	public final String toXmlString() {
		return build();
	}

	public final String getResult() {
		return build();
	}

	@Override
	public final String toString() {
		return build();
	}
}
