package archive;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An OutputStream over a RandomAccessFile that can seek.
 */
public final class RandomAccessAdapter extends OutputStream implements SeekableOutput {
	private final RandomAccessFile raf;

	public RandomAccessAdapter(RandomAccessFile raf) {
		this.raf = raf;
	}

	@Override
	public boolean isRandomAccess() {
		return true;
	}

	@Override
	public void seek(long offset) throws IOException {
		raf.seek(offset);
	}

	@Override
	public void write(int b) throws IOException {
		raf.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		raf.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		raf.close();
	}
}
