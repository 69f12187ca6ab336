package archive;

import java.io.File;
import java.io.IOException;

/**
 * Handler object for writing files.
 *
 */
public interface FileWriter
{

	/**
	 * Writes the given content located at the given path.<br> Copies the stream completely.
	 * @param src - input stream to read (closed after processing)
	 * @param path - target path of the write
	 * @param node - element used to describe procedure and target
	 * @return - true if successful, otherwise failed
	 * @throws IOException - on I/O error
	 */
	public boolean write(ByteSource src, File path, XmlElement node) throws IOException;

}
