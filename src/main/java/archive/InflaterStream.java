package archive;

import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Inflater;

/**
 * An InflaterStream provides buffering and
 * inflating capabilities for arc resources.
 *
 * InflaterStream also uses an InputBuffer for it's internal
 * read operations.
 */
final class InflaterStream
	extends ByteSource {

	private ByteSource source;
	byte[] scratch;

	// Internal buffer to use as a cache for fetched chunks
	InputBuffer buffer;
	private boolean closeSource;

	// crc checksumming facility
	CRC32 crc;

	// zlib inflater
	Inflater inflater;

	// The number of bytes inflated so far
	long bytesRead;

	// The expected number of bytes in this resource
	long limit;

	/**
	 * Create an instance using a boolean close-parameter of false.
	 *
	 * @param source
	 *            the source to use
	 */
	public InflaterStream(ByteSource source) {
		this(source, false);
	}

	/**
	 * The close parameter is not used; the source is never closed.
	 */
	private InflaterStream(ByteSource source, boolean close) {
		this.source = source;
		this.bytesRead = 0;
		this.limit = -1;
		this.buffer = new InputBuffer(source);
		this.scratch = new byte[8];
		this.crc = new CRC32();
		this.inflater = null;
		this.closeSource = false;
	}

	/**
	 * Returns true if this InflaterStream is seekable
	 *
	 * @return true if this InflaterStream is seekable
	 */
	@Override
	public final boolean isSeekable() {
		if (inflater == null) {
			return source.isSeekable();
		} else {
			return false;
		}
	}

	/**
	 * Returns the underlying streams position within the resource
	 *
	 * @return the underlying streams position within the resource
	 * @exception IOException
	 *                when the operation could not be performed
	 */
	@Override
	public final long position() {

		return source.position();
	}

	/**
	 * Positions the underlying streams position within the resource to the
	 * specified position. The checksum is reset.
	 *
	 * @param offset
	 *            the byte-offset to position to
	 */
	@Override
	public final long seek(long offset) {
		try {
			// ensure that it is possible to seek!
			if (!isSeekable()) {
				throw new IOException("Cannot seek in compressed stream");
			}

			// No need to seek if already at position
			if (offset == source.position()) {
				return offset;
			}

			offset = source.seek(offset);

			// reset checksum state
			crc.reset();

			// clear pending data
			buffer.reset();

			return offset;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Positions the underlying streams position within the resource to the
	 * specified position without checking whether seeking is possible.
	 *
	 * @param offset
	 *            the byte-offset to position to
	 * @exception IOException
	 *                when the operation could not be performed
	 */
	public final long seekUnchecked(long offset)
		throws IOException {

		if (offset == source.position()) {
			return offset;
		}

		offset = source.seek(offset);

		// reset inflater and checksum state
		if (inflater != null) {
			inflater.reset();
		}

		if (crc != null) {
			crc.reset();
		}

		// clear pending data
		buffer.reset();

		return offset;
	}

	/**
	 * Reads an UTF-8 string from the stream. A UTF-8 string is preceeded by
	 * it's stored length using an integer value.
	 *
	 * @return
	 *            the string read from the stream, or null for length zero
	 * @exception IOException
	 *                when the operation could not be performed
	 */
	public final String readUtf8()
		throws IOException {

		// integer length indication
		int len = readInt();

		// return null if zero length
		if (len == 0) {
			return null;
		}

		// read len bytes
		byte[] strBuf = new byte[len];

		buffer.read(strBuf, 0, len, true);

		// and return an UTF-8 encoded string representation
		return new String(strBuf, "UTF-8");
	}

	/**
	 * Reads an integer value from the stream using the scratch space.
	 *
	 * @return
	 *            an int value from the stream
	 * @exception IOException
	 *                when the operation could not be performed
	 */
	public final int readInt()
		throws IOException {

		buffer.read(scratch, 0, 4, true);

		return ByteUtils.toInt(scratch, 0);
	}

	/**
	 * Reads a long value from the stream using the 8-byte scratch space.
	 *
	 * @return
	 *            a long value from the stream
	 * @exception IOException
	 *                when the operation could not be performed
	 */
	public final long readLong()
		throws IOException {

		buffer.read(scratch, 0, 8, true);

		return ByteUtils.toLong(scratch, 0);
	}

	/**
	 * Returns the CRC32 checksum associated with the resource
	 *
	 * @return the CRC32 checksum associated with the resource
	 * @exception IOException
	 *                when the checksum could not be computed
	 */
	@Override
	public final Long checksum()
		throws IOException {

		// empty remaining data
		if (inflater != null) {
			while (!inflater.finished()) {
				readInflated(scratch, 0, scratch.length);
			}
		}

		return crc.getValue();
	}

	/**
	 * Reads a single byte from the resource
	 *
	 * @return and int containing the byte value
	 * @exception IOException
	 *                when the operation could not be performed
	 */
	@Override
	public final int read()
		throws IOException {

		/*
		 * Reads that return no bytes are retried until a byte arrives or
		 * the end of the stream is reached
		 */
		int ch = read(scratch, 0, 1);

		while (ch == 0) {
			ch = read(scratch, 0, 1);
		}

		// check for end-of-stream
		if (ch == -1) {
			return -1;
		}

		// interpret the byte as unsigned
		ch = (int) scratch[0];

		if (ch < 0) {
			ch += 256;
		}

		return ch;
	}

	/**
	 * Reads a sequence of bytes from the resource into the specified buffer.
	 * Reads that return no bytes are retried.
	 *
	 * @param dst
	 *            the destination buffer to put the bytes in
	 * @param offset
	 *            the offset to begin inserting read bytes into the destination
	 *            buffer
	 * @param len
	 *            the number of bytes to attempt to read
	 * @return an int representing the number of bytes in fact read
	 * @exception IOException
	 *                when the operation could not be performed
	 */
	@Override
	public final int read(byte[] dst, int offset, int len)
		throws IOException {

		int read;

		/*
		 * see method above for notes on loop-invariants etc
		 */
		read = readInflated(dst, offset, len);

		while (read == 0) {
			// keep invoking internal read method
			read = readInflated(dst, offset, len);
		}

		return read;
	}

	/**
	 * Internal helper responsible for decompressing bytes and computing the
	 * CRC checksum.
	 *
	 * @param dst
	 *            dst the destination buffer to put the bytes in
	 * @param offset
	 *            the offset to begin inserting read bytes into the destination
	 *            buffer
	 * @param len
	 *            the number of bytes to attempt to read
	 * @return an int representing the number of bytes in fact read
	 */
	private int readInflated(byte[] dst, int offset, int len)
		throws IOException {

		int read = 0;

		// ensure that we terminate processing at the resources logical end
		if (bytesRead + len > limit) {
			len = (int) (limit - bytesRead);
		}

		// check if we need to inflate?
		if (inflater == null) {
			// get the number of bytes actually read
			read = buffer.read(dst, offset, len, false);

			if (read == -1) {
				return read;
			} else if (read == 0) {
				return 0;
			}

			// update crc checksum
			if (crc != null) {
				crc.update(dst, offset, read);
			}

			return read;
		}

		if (inflater.needsInput()) {
			buffer.fill();

			inflater.setInput(buffer.data, buffer.offset, buffer.remaining());

			buffer.offset += buffer.remaining();
		}

		try {
			read = inflater.inflate(dst, offset, len);

			if (read > 0) {
				if (crc != null) {
					crc.update(dst, offset, read);
				}

				bytesRead += read;
			}

			if (inflater.finished()) {
				// Give back to the buffer the input the inflater did not
				// consume.
				int used = inflater.getRemaining();

				buffer.offset -= used;
			}

			return read;
		} catch (Throwable e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Not known for this stream
	 *
	 * @return always -1
	 */
	@Override
	public final long availableBytes() {
		return -1;
	}

	/**
	 * Not known for this stream
	 *
	 * @return always -1
	 */
	@Override
	public final long skipped() {
		return -1;
	}

	/**
	 * Closes this stream. The underlying stream is left open.
	 *
	 * @exception IOException
	 *                if the operation could not be performed
	 */
	@Override
	public final void close()
		throws IOException {
		if (source == null) {
			return;
		}

		if (closeSource) {
			source.close();
		}

		source = null;
	}

	// Rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
