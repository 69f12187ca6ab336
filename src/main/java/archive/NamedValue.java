/*
 * Pairs an XML element with a name in two public, mutable fields.
 */
package archive;

public final class NamedValue {
	public NamedValue(XmlElement value, String name) {
		this.value = value;
		this.name = name;
	}
	public String name;
	public XmlElement value;
}
