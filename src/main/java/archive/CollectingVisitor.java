package archive;

/**
 * A dry-run visitor: counts the entries it is given and fetches nothing.
 */
public final class CollectingVisitor implements RefVisitor {

	public Long result = 0L;

	@Override
	public synchronized boolean visit(TypeDescriptor node, Entry a, ObjectRefState cs, FileWriter cw) {
		result = result + 1;
		return true;
	}

	@Override
	public boolean visitPath(String path) {
		return true;
	}
}
