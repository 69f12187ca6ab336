package archive;

import java.io.IOException;

/**
 * A ByteSource that reports the bytes read from another ByteSource to a progress sink (advance).
 * close closes the source only when asked to.
 */
public class ProgressInputStream extends ByteSource {

	private final ProgressListener sink;

	private final ByteSource source;

	private final boolean closeSource;

	/** Bytes read through this stream so far. */
	protected long read;

	public ProgressInputStream(ProgressListener sink, ByteSource source, boolean closeSource) {
		this.sink = sink;
		this.source = source;
		this.closeSource = closeSource;
		this.name = source.name;
		this.contentType = source.contentType;
		this.extension = source.extension;
		this.checksum = source.checksum;
	}

	@Override
	public long length() {
		return source.length();
	}

	@Override
	public long position() {
		return source.position();
	}

	@Override
	public long remaining() {
		return source.remaining();
	}

	@Override
	public int available() throws IOException {
		return source.available();
	}

	@Override
	public int read() throws IOException {
		int b = source.read();
		if (b >= 0)
			report(1);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = source.read(b, off, len);
		if (n > 0)
			report(n);
		return n;
	}

	private void report(long n) {
		read += n;
		if (sink != null) {
			try {
				sink.advance(n);
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}
	}

	@Override
	public void close() throws IOException {
		if (closeSource)
			source.close();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
