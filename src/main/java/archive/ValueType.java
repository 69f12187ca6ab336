package archive;

import java.util.List;

/**
 * The type of a construct's node: attributes (TypeAttribute) and the folder for referenced
 * content.
 */
public final class ValueType {

	public List attributes;
	public String folder;

	public ValueType(List attributes, String folder) {
		this.attributes = attributes;
		this.folder = folder;
	}
}
