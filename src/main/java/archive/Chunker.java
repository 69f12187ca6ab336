package archive;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Copies byte ranges of a seekable source through a buffer of the given size.
 */
public class Chunker {
	private final ByteSource source;
	private final byte[] buffer;

	public Chunker(ByteSource seekableStream, int size) throws IOException {
		if (!seekableStream.isSeekable()) throw new IOException("Chunker needs a seekable source");
		this.source = seekableStream;
		this.buffer = new byte[size > 0 ? size : 65536];
	}

	/**
	 * Copies length bytes starting at offset to out.
	 */
	public void copy(long offset, long length, OutputStream out) throws IOException {
		source.seek(offset);
		while (length > 0) {
			int n = source.read(buffer, 0, (int) Math.min(buffer.length, length));
			if (n < 0) throw new EOFException("Unexpected end of source at offset " + offset);
			out.write(buffer, 0, n);
			offset += n;
			length -= n;
		}
	}

	public void close() throws IOException {
		source.close();
	}
}
