package archive;

import java.io.File;
import java.util.List;

/**
 * A source of metadata elements for a file of a construct: file-name rules, side-car file
 * searches or literal metadata. scope is the file itself when it is a directory, else its parent.
 */
public interface FileCollector
{
	/** The metadata elements found, or null for none. */
	List collect(File file, File scope) throws Exception;
}
