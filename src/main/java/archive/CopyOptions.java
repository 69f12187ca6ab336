package archive;

/**
 * Options of StreamCopy.copy: the buffer size (mapped to one of StreamCopy.SIZES), whether reading
 * and writing overlap in two buffers, and the offset to start reading at.
 */
public class CopyOptions {
	public int bufferSize = 8192;
	public boolean doubleBuffered = false;
	public long startOffset = 0;
}
