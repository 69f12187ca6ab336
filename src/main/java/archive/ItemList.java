package archive;

import java.util.List;

/**
 * List of values.
 *
 */
public final class ItemList
{

	/** List of values. */
	public List values;

	/**
	 * Creates a value list.
	 * @param values - the values the list holds
	 */
	public ItemList(List values)
	{	this.values = values;
	}
}
