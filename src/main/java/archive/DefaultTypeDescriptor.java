package archive;

import arc.export.matching.ObjectRefCompiler;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.regex.Pattern;

/**
 * A construct that matches assets (not namespace entries) by an optional name pattern and an
 * optional content type. Without either it matches every asset.
 */
public final class DefaultTypeDescriptor extends TypeDescriptor {

	/** Regular expression the whole asset name must match, or null. */
	public Pattern pattern;

	/** Content (MIME) type the asset must have, or null. */
	public String mimeType;

	public DefaultTypeDescriptor(String name) {
		super(name);
	}

	@Override
	public boolean matchNode(ObjectRefCompiler compiler, ReadableSource results)
			throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
		// Peeks at the next entry; the compiler consumes it afterwards.
		Entry e = results.readAt(0);
		if (e == null || e.hierarchical) {
			return false;
		}
		if (pattern != null && (e.name == null || !pattern.matcher(e.name).matches())) {
			return false;
		}
		if (mimeType != null && (e.contentType == null || !mimeType.equals(e.contentType.toString()))) {
			return false;
		}
		return true;
	}
}
