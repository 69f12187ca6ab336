package archive;

import java.util.Collection;

/**
 * A tree node.
 */
public interface TreeNode
{

	/**
	 * Gets the name of the node object.
	 * @return - the name
	 */
	public String getName();

	/**
	 * Gets the children of the tree node.
	 * @return - the children
	 */
	public Collection getChildren();

	/**
	 * Gets the path from the root of the hierarchy.
	 * @return - the path
	 */
	public String getPath();

	/**
	 * Gets the label of the object.
	 * @return - the label
	 */
	public String getLabel();

	/**
	 * Gets the parent of this node, null if no parent
	 */
	public TreeNode getParent();
}
