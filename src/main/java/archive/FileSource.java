package archive;

import java.io.File;
import java.io.IOException;

/**
 * The content of a local file as a ByteSource of known length (the file source CycleContext).
 */
public final class FileSource extends CycleContext {

	public FileSource(File file) throws IOException {
		super(file);
	}
}
