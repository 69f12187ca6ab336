package archive;

import java.util.List;

/**
 * One element parsed from shell syntax (":name -qualifier value words < children >"): its name,
 * its qualifiers as name and value pairs (or null), its value (or null) and its children (or null).
 */
public class ParsedElement {
	public final String name;
	public final String[] qualifiers;
	public final String value;
	public final List children;

	public ParsedElement(String name, String[] qualifiers, String value, List children) {
		this.name = name;
		this.qualifiers = qualifiers;
		this.value = value;
		this.children = children;
	}
}
