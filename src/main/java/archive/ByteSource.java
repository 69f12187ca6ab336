package archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that knows, where it can, its length, position and content type. A length of
 * -1 means unknown. Subclasses override what they can tell; the defaults describe a forward-only
 * stream of unknown length.
 */
public abstract class ByteSource extends InputStream {

	public String name = null;
	public String extension = null;
	public String contentType = null;
	public String description = null;
	/** The content's checksum (CRC32), when known. */
	public Long checksum = null;

	/** Number of bytes in the source, or -1 when unknown. */
	public long length() {
		return -1L;
	}

	public long getLength() {
		return length();
	}

	public long size() {
		return length();
	}

	/** Bytes read so far (or the seek position), -1 when unknown. */
	public long position() {
		return -1L;
	}

	public long getPosition() {
		return position();
	}

	/** Bytes left to read, -1 when unknown. */
	public long remaining() {
		long length = length();
		long position = position();
		if (length < 0 || position < 0)
			return -1L;
		return length - position;
	}

	public long availableBytes() {
		return remaining();
	}

	/** Bytes left as an int, capped at Integer.MAX_VALUE; -1 when unknown. */
	@Override
	public int available() throws IOException {
		long remaining = remaining();
		if (remaining < 0)
			return -1;
		return (int) Math.min(remaining, Integer.MAX_VALUE);
	}

	public boolean isSeekable() {
		return false;
	}

	/** Moves to the given offset and returns it; only seekable sources support it. */
	public long seek(long offset) {
		throw new UnsupportedOperationException("Source is not seekable");
	}

	public long skipped() {
		return 0L;
	}

	public long getStartOffset() {
		return 0L;
	}

	public Long checksum() throws IOException {
		return checksum;
	}

	/** The checksum a transfer compares against, when known. */
	public Long getChecksum() {
		return checksum;
	}

	public String getType() {
		return contentType;
	}

	public String getContentType() {
		return contentType;
	}

	/** Reads and discards the rest of the content; returns the number of bytes skipped. */
	public long skipRemaining() throws IOException {
		byte[] buffer = new byte[8192];
		long total = 0;
		int n;
		while ((n = read(buffer, 0, buffer.length)) > 0)
			total += n;
		return total;
	}

	public void drain() throws IOException {
		skipRemaining();
	}
}
