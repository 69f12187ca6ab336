package archive;

/**
 * Toggle options.
 *
 */
public final class ToggleFlags
{
	/**
	 * State of enabled of the node.
	 */
	public boolean enabled = true;

	/**
	 * State of strict of the node.
	 */
	public boolean strict = false;

}
