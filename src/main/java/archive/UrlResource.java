package archive;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The content of a URL whose length is not known, read as it arrives.
 */
public final class UrlResource extends ByteSource {
	private final InputStream in;
	private long position;

	public UrlResource(InputStream in, URL url) {
		this.in = in;
		this.name = url.toString();
	}

	@Override
	public long position() {
		return position;
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b >= 0) position++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		if (n > 0) position += n;
		return n;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
