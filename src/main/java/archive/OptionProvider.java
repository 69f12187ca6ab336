/*
 * Supplies named option sets that create an ArchiveStream from a byte source.
 */
package archive;

import java.io.IOException;

public interface OptionProvider
{
	String[] getOptions();
	String[] getNames();
	boolean isHidden();
	ArchiveStream create( ByteSource src, HierarchicalName srcName, int srcSize ) throws IOException;
	
}
