package archive;

/**
 * Mode used for String types.
 *
 */
final class CaseMode
{
	/**
	 * Creates a case mode with given label.
	 * @param label - the label of the case mode (mixed, upper, lower, title)
	 */
	public CaseMode(String label)
	{
		// nothing
	}

}
