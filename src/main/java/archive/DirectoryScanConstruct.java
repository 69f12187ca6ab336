package archive;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.File;
import java.io.IOException;

/**
 * Source configuration for a directory.
 */
public abstract class DirectoryScanConstruct extends Construct
{

  // constructors

	public DirectoryScanConstruct(String name) { super(name); }


  // methods

	/**
	 * Processes the next file of the cursor; a directory that is not preserved is scanned.
	 * Returns false if the file is not a directory or its scan fails.
	 */
	@Override
	public final boolean process(
	    FileSystemCompiler env,
	    FileCursor cursor,
	    ConstructCallback callback,
	    boolean flag_compressed,
	    boolean flag_archive
	)
		throws
		ConstructMetadataException,
		ExTerminated,
		ExInvalidPathSyntax,
		ExNoRootNode,
		ExSyntaxError,
		ExInvalid,
		IOException,
		InterruptedException
	{
		// Unlike the base method, this does no archive extraction or path mapping.
		final File file = cursor.next();

		// A preserved entry is passed to env whole, directory or not, and is never scanned.
		if (isPreserve())
		{
			final EntryProperties meta = new EntryProperties();
			collectMetadata(this, file, meta);
			env.archiveEntry(
			    this, FileUtils.normalizedPath(file), file, callback, meta, flag_compressed, flag_archive);
		}
		// Ignore if it is not a directory
		else if (!file.isDirectory())
		{
			// A non-directory is reported as not processed, although the cursor has already moved
			// past it.
			return false;
		}
		else
		{
			// Scan the entries of the directory
			ArchiveFileCursor ffc = new ArchiveFileCursor(file);
			// Each directory gets its own cursor sorted by name; the result of the nested scan is
			// returned as it is.
			if (!env.scan(ffc, callback, flag_compressed, flag_archive))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		
		// Reached only from the preserve branch.
		return true;
	}

}
