package archive;

/**
 * Describes an integer range.
 *
 */
public final class IntRange
{
	/** Start of the range.*/
	int start;
	/** End of the range. */
	int end;

	/**
	 * Creates a range with start and end values.
	 * @param start - start of the range
	 * @param end - end of the range
	 */
	public IntRange(int start, int end)
	{
		// These fields are package-private, so only classes in archive read the bounds.
		this.start = start;
		this.end = end;
	}

}
