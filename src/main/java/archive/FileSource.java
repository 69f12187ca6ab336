package archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The content of a local file as a ByteSource of known length.
 */
public final class FileSource extends ByteSource {

	private final FileInputStream in;

	private final long length;

	private long position;

	public FileSource(File file) throws IOException {
		this.in = new FileInputStream(file);
		this.length = file.length();
		this.name = file.getName();
	}

	@Override
	public long length() {
		return length;
	}

	@Override
	public long position() {
		return position;
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b >= 0)
			position++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n > 0)
			position += n;
		return n;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
