package archive;

import java.io.File;
import java.io.IOException;

/**
 * Turns a file into metadata.
 */
public interface MetadataConverter {
	XmlElement convert(File file) throws IOException;
}
