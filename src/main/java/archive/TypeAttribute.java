package archive;

/**
 * An attribute of a ValueType. Type "path" names a referenced asset: the value, or the entry name
 * rewritten by the pattern into the value.
 */
public final class TypeAttribute {

	public String type;
	public String pattern;
	public String value;
	public boolean complete;

	public TypeAttribute(String type, String pattern, String value, boolean complete) {
		this.type = type;
		this.pattern = pattern;
		this.value = value;
		this.complete = complete;
	}
}
