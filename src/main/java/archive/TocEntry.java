package archive;

import arc.archive.ca.impl.io.ArchiveReader;

/**
 * One block of a chunked archive's table of contents.
 */
public final class TocEntry {
	public final long offset;
	public final int length;

	public TocEntry(ArchiveReader reader, long offset, int length) {
		this.offset = offset;
		this.length = length;
	}
}
