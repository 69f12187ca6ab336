package archive;

import arc.archive.ca.impl.io.ArchiveReader;

import java.util.List;

/**
 * One block of a chunked archive's table of contents.
 */
public final class TocEntry {
	private final ArchiveReader reader;
	public final long offset;
	public final int length;

	public TocEntry(ArchiveReader reader, long offset, int length) {
		this.reader = reader;
		this.offset = offset;
		this.length = length;
	}

	/**
	 * @return the ArchiveEntry items this block lists.
	 */
	public List entries() {
		return reader.readEntriesAt(offset);
	}
}
