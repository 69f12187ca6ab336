package archive;

/**
 * Simple key/value pair held as two separate Strings.
 */

public final class PathSplit {
	/**
	 * Both fields are public and start null; nothing here sets them.
	 */
	public String key;
	public String value;	
}
