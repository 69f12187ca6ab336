package archive;

import java.io.File;
import java.util.Comparator;

/** Default ascending comparator that sorts by file name. */
final class FileNameComparator implements Comparator
{

	FileNameComparator(ArchiveFileCursor cursor)
	{
	}


	/** Compares two files by name. */
	@Override
	public final int compare(Object o1, Object o2)
	{
		// Case-sensitive String ordering of names only; parent directories are ignored.
		return ((File)o1).getName().compareTo(((File)o2).getName());
	}

}
