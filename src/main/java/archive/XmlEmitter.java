package archive;

/**
 * Writes XML through three primitives (start an element, add text, end the element) that the text
 * builder (XmlBuilder) and the tree builder (MessageBuilder) implement; the helpers here combine
 * them. Attribute arrays hold name/value pairs; pairs with a null value are skipped.
 */
public abstract class XmlEmitter {

	public abstract void startElement(String name, String[] attributes);

	/**
	 * encoded: the text is already XML (markup is kept as is).
	 */
	public abstract void addText(String text, boolean encoded);

	public abstract void endElement();

	public final void open(String name, String[] attributes) {
		startElement(name, attributes);
	}

	public final void openAttributes(String name, String[] attributes, boolean open) {
		startElement(name, attributes);
		if (!open)
			endElement();
	}

	/**
	 * Adds XML text (e.g. service arguments) inside the open element.
	 */
	public final void text(String xml) {
		addText(xml, true);
	}

	public final void close() {
		endElement();
	}

	/**
	 * An element with attributes and a text value; a null value gives an empty element.
	 */
	public void element(String name, String[] attributes, String value) {
		startElement(name, attributes);
		if (value != null)
			addText(value, false);
		endElement();
	}

	public final void addElement(String name, String[] attributes, String value) {
		element(name, attributes, value);
	}

	public final void elementLong(String name, long value) {
		element(name, null, String.valueOf(value));
	}

	/**
	 * Opens an element with a text value; children may follow before endElement.
	 */
	public final void emitElement(String name, String[] attributes, String value) {
		startElement(name, attributes);
		if (value != null)
			addText(value, false);
	}
}
