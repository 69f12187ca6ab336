package archive;

/**
 * Booleans as the settings file writes them.
 */
final class BoolText
{
	private BoolText()
	{
	}

	static String toText(boolean value)
	{
		return value ? "true" : "false";
	}
}
