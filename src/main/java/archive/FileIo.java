package archive;

import java.io.File;

/**
 * A file copy implementation (native I/O).
 */
public interface FileIo {
	/**
	 * @return the copy's result: the checksum of the data.
	 */
	long copy(File from, File to, int msInterval, int msSettle, boolean overwrite, boolean doSync, long expectedBytes);
}
