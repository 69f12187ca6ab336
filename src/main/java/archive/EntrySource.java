package archive;

/**
 * One entry of an archive: its name (label), comment (title), length and content.
 */
public interface EntrySource {
	/**
	 * Whether the entry is flagged as compressed (zip entries report a directory here).
	 */
	boolean isCompressed();

	String getLabel();

	String getTitle();

	/**
	 * @return the length of the content in bytes, or -1 if unknown.
	 */
	long getLength();

	ByteSource openStream();
}
