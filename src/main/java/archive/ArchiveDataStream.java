package archive;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The output side of the archive format: big-endian numbers, length-prefixed UTF-8 strings and
 * entry data that is counted, checksummed, bounded by limit and deflated while deflating is set.
 * A deflater exists only for a positive block size, which the header stores as its flags.
 */
public final class ArchiveDataStream extends OutputStream {
	/** The underlying stream. */
	OutputStream stream;
	/** Bytes written to the underlying stream so far. */
	long position;
	/** Entry data bytes written (before compression). */
	long bytesWritten;
	/** Most entry data bytes allowed; -1 for no limit. */
	long limit = -1L;
	CRC32 checksum = new CRC32();
	Deflater deflater;
	boolean deflating;

	private final byte[] scratch = new byte[8];
	private byte[] buffer;

	public ArchiveDataStream(OutputStream out, int blockSize) {
		this.stream = out;
		if (blockSize > 0) {
			this.deflater = new Deflater();
			this.buffer = new byte[Math.max(blockSize, 512)];
		}
	}

	public void writeLong(long v) throws IOException {
		for (int i = 0; i < 8; i++) {
			scratch[i] = (byte) (v >>> (56 - 8 * i));
		}
		raw(scratch, 0, 8);
	}

	public void writeInt(int v) throws IOException {
		for (int i = 0; i < 4; i++) {
			scratch[i] = (byte) (v >>> (24 - 8 * i));
		}
		raw(scratch, 0, 4);
	}

	/**
	 * An int byte length then the UTF-8 bytes; null or "" is written as length 0.
	 */
	public void writeString(String s) throws IOException {
		byte[] b = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
		writeInt(b.length);
		raw(b, 0, b.length);
	}

	private void raw(byte[] b, int off, int len) throws IOException {
		stream.write(b, off, len);
		position += len;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (limit != -1L && bytesWritten + len > limit) {
			throw new IOException("Attempt to write more data than declared for archive entry. Expected " + limit
					+ " byte(s), " + (bytesWritten + len) + " byte(s) written");
		}
		checksum.update(b, off, len);
		bytesWritten += len;
		if (deflating) {
			deflater.setInput(b, off, len);
			drainDeflater();
		} else {
			raw(b, off, len);
		}
	}

	/**
	 * Writes out whatever compressed output the deflater has ready.
	 */
	void drainDeflater() throws IOException {
		int n;
		while ((n = deflater.deflate(buffer)) > 0) {
			raw(buffer, 0, n);
		}
	}

	@Override
	public void flush() throws IOException {
		stream.flush();
	}

	@Override
	public void close() throws IOException {
		flush();
		stream.close();
		if (deflater != null) {
			deflater.end();
		}
	}
}
