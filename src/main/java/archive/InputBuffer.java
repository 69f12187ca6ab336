package archive;

import java.io.EOFException;
import java.io.IOException;

/**
 * Read-ahead buffer over a ByteSource: data holds the buffered bytes, offset is the next unread
 * byte and count the end of the valid bytes.
 */
final class InputBuffer {
	private final ByteSource source;
	byte[] data = new byte[8192];
	int offset;
	int count;
	/** Block buffer size requested by a compressed archive. */
	byte[] bytes;

	InputBuffer(ByteSource source) {
		this.source = source;
	}

	int remaining() {
		return count - offset;
	}

	/** Drops the buffered bytes (after the source was repositioned). */
	void reset() {
		offset = 0;
		count = 0;
	}

	/**
	 * Refills the buffer from the source when all of it has been used.
	 */
	void fill() throws IOException {
		if (remaining() > 0) return;
		offset = 0;
		count = 0;
		int n = source.read(data, 0, data.length);
		if (n > 0) count = n;
	}

	/**
	 * Reads up to len bytes; with fully, exactly len bytes or an EOFException. Gives -1 at the end
	 * of the source.
	 */
	int read(byte[] dst, int off, int len, boolean fully) throws IOException {
		if (len <= 0) return 0;
		int done = 0;
		while (done < len) {
			if (remaining() == 0) {
				fill();
				if (remaining() == 0) {
					if (fully) throw new EOFException("Unexpected end of archive stream");
					return done == 0 ? -1 : done;
				}
			}
			int n = Math.min(len - done, remaining());
			System.arraycopy(data, offset, dst, off + done, n);
			offset += n;
			done += n;
			if (!fully) break;
		}
		return done;
	}
}
