package archive;

/**
 * One level of the context stack: the item that a predicate is evaluated against.
 */
public final class ContextNode {

	public Object item;

	final ContextNode parent;

	ContextNode(ContextNode parent) {
		this.parent = parent;
	}

}
