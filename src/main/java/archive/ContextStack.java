package archive;

/**
 * Per-thread stack of context items, pushed by functions such as 'filter' and read by the
 * context item expression '.'.
 */
public final class ContextStack {

	private static final ThreadLocal<ContextNode> top = new ThreadLocal<ContextNode>();

	private ContextStack() {
	}

	public static ContextNode push() {
		ContextNode node = new ContextNode(top.get());
		top.set(node);
		return node;
	}

	public static void pop() {
		ContextNode node = top.get();
		if (node == null) {
			return;
		}
		if (node.parent == null) {
			top.remove();
		} else {
			top.set(node.parent);
		}
	}

	/**
	 * The innermost node, or null when nothing was pushed.
	 */
	public static ContextNode peek() {
		return top.get();
	}

}
