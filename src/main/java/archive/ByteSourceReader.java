package archive;

/**
 * Reads a byte source and reports the bytes read to a progress sink (advance). It closes the
 * source on close only when asked to. Its position is the count of bytes read through it.
 */
public final class ByteSourceReader extends ProgressInputStream {

	public ByteSourceReader(ProgressListener sink, ByteSource source, boolean closeSource) {
		super(sink, source, closeSource);
	}

	@Override
	public long position() {
		return read;
	}
}
