package archive;

/**
 * An entry listed in a chunked archive's table of contents: the file entry and where its data and
 * first chunk lie.
 */
public final class ArchiveEntry {
	public final FileEntry entry;
	public final long dataOffset;
	public final long chunkOffset;
	public final long length;

	public ArchiveEntry(FileEntry entry, long dataOffset, long chunkOffset, long length) {
		this.entry = entry;
		this.dataOffset = dataOffset;
		this.chunkOffset = chunkOffset;
		this.length = length;
	}
}
