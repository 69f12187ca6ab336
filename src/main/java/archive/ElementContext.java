package archive;

/**
 * The XML element an expression is evaluated for (the entry being exported), one per thread.
 */
public final class ElementContext {

	public static final ThreadLocal<ElementContext> current = new ThreadLocal<ElementContext>();

	public final XmlElement element;

	public ElementContext(XmlElement element) {
		this.element = element;
	}

	public static void clear() {
		current.remove();
	}

}
