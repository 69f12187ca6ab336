package archive;

import java.io.IOException;

/**
 * Passes a source's bytes through, updating a checksum (when given) with each byte read.
 */
public class FilteredInput extends ByteSource {
	private final ByteSource in;
	private final Checksum checksum;

	public FilteredInput(ByteSource in, Checksum checksum) {
		this.in = in;
		this.checksum = checksum;
	}

	@Override
	public long length() {
		return in.length();
	}

	@Override
	public long position() {
		return in.position();
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b >= 0 && checksum != null) checksum.update(b);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n > 0 && checksum != null) checksum.update(b, off, n);
		return n;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
