package archive;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Updates a checksum with every byte written.
 */
public final class ChecksumOutputStream extends FilterOutputStream {
	private final Checksum checksum;

	public ChecksumOutputStream(OutputStream out, Checksum checksum) {
		super(out);
		this.checksum = checksum;
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		checksum.update(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		checksum.update(b, off, len);
	}
}
