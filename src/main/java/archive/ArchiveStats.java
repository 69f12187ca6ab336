package archive;

import java.io.File;

/**
 * The size and modification time of a file as found when it was scanned.
 */
public final class ArchiveStats
{
	public final long size;

	public final long modified;

	public ArchiveStats(File file)
	{
		this.size = file.length();
		this.modified = file.lastModified();
	}
}
