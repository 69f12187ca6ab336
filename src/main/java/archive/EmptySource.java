package archive;

/**
 * A source with no entries, used when a job has no source. The root entry it is given is kept
 * but not returned.
 */
public final class EmptySource implements ReadableSource, Cloneable {

	final Entry root;

	public EmptySource(Entry root) {
		this.root = root;
	}

	/** Like the other sources, true while entries remain: never. */
	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public Entry readAt(int index) {
		return null;
	}

	@Override
	public Entry current() {
		return null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public long position() {
		return 0;
	}

	@Override
	public long length() {
		return 0;
	}
}
