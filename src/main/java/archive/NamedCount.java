package archive;

/**
 * A key with a count.
 *
 */
public final class NamedCount
{
	/** The key of the count */
	public String key;
	/** Count of the key */
	public int count;

	/**
	 * Creates a key count.
	 * @param key - key name
	 * @param count - count of the key
	 */
	public NamedCount(String key, int count)
	{
		// Both values are stored as given, with no range check on count.
		this.key = key;
		this.count = count;
	}
}
