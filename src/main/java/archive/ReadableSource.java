package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

/**
 * A ReadableSource is a collection of Entry items.
 */
public interface ReadableSource {
	/**
	 * Returns true while entries remain, false once all are read.
	 *
	 * @return boolean
	 */
	public boolean hasMore() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError,
		XPath.ExInvalid;

	/**
	 * Returns the entry at the specified index.
	 *
	 * @param  index  the index of the entry
	 * @return  the entry at the specified index
	 */
	public Entry readAt(int index) throws XmlDoc.ExInvalidPathSyntax,
		ExSyntaxError, XPath.ExInvalid;

	/**
	 * Returns the current entry
	 *
	 * @return  the current entry
	 */
	public Entry current() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError,
		XPath.ExInvalid;

	/**
	 * Returns a copy of this source
	 *
	 * @return a copy of this source
	 * @throws java.lang.CloneNotSupportedException
	 */
	public Object clone() throws java.lang.CloneNotSupportedException;

	/**
	 * Returns the position of the source
	 *
	 * @return the position of the source
	 */
	public long position();

	/**
	 * Returns the length of the source
	 *
	 * @return the length of the source
	 */
	public long length();
}
