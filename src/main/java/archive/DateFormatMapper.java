package archive;

/**
 * Formats each element of a collection with the format and time zone given to
 * a {@link DateFormat} function.
 *
 */
final class DateFormatMapper implements PathQuery {

	//-----------------------------------------------------------------------------
	private String zone;

	//-----------------------------------------------------------------------------
	private String format;

	//-----------------------------------------------------------------------------
	private DateFormat owner;

	/**
	 * Pattern and zone are fixed at construction, so every element of one collection is formatted
	 * with the same pair.
	 */
	DateFormatMapper(DateFormat owner, String format, String zone) {
		this.owner = owner;
		this.format = format;
		this.zone = zone;
	}

	//=============================================================================

	//-----------------------------------------------------------------------------
	/**
	 * Formats the given element as a date.
	 */
	//-----------------------------------------------------------------------------
	@Override
	public Object evaluate(Object node) {
		// Elements get the same null-on-failure handling as a single value, so unparseable
		// elements become null entries.
		return DateFormat.formatDate(node, format, zone);
	}
}
