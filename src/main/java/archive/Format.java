package archive;

import java.util.List;

/**
 * A name built from parts (NamedCount: count 1 an attribute or the entry name, count 3 a
 * function, else literal text) joined by a separator, with an optional extension.
 */
public final class Format {

	public List parts;
	public String separator = "";
	public String extension;

	public Format(List parts, String separator, String extension) {
		this.parts = parts;
		this.separator = separator == null ? "" : separator;
		this.extension = extension;
	}
}
