package archive;

//class to count the files as they are consumed
public final class CountingConsumer implements ConstructCallback {
	public long count = 0;
	
	/**
	 * Constructor
	 */
	public CountingConsumer() {
	}
	
	@Override
	public final boolean visit(Construct construct, String path, EntryProperties entry, ArchiveSource source) {
		// Counts every visit, then returns false, which chained consumers read as "no more".
		++this.count;
		return false;
	}
}
