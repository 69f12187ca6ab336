/*
 * Tree node with a parent link, a depth, an id and a TreeItem value that starts as null.
 */
package archive;

public final class PlainTreeNode {
	public PlainTreeNode parent;
	public int depth;
	public int id;
	public TreeItem value = null;
}
