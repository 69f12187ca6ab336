/*
 * Tree node with a parent link and int positions; it converts to a string as its text.
 */
package archive;

public final class TreeItem
{
	public TreeItem parent;
	public String text;

	public int index;
	public int start;
	public int end;

	@Override
	public final String toString()
	{
		return text;
	}
}
