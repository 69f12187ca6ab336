package archive;

import java.io.IOException;

/**
 * An output that may be repositioned.
 */
public interface SeekableOutput {
	boolean isRandomAccess();

	void seek(long offset) throws IOException;
}
