package archive;

import java.io.IOException;

/**
 * Reads a byte source and reports the bytes read to a progress sink (advance). It closes the
 * source on close only when asked to.
 */
public final class ByteSourceReader extends ByteSource {

	private final ProgressSink2 sink;
	private final ByteSource source;
	private final boolean closeSource;
	private long read;

	public ByteSourceReader(ProgressSink2 sink, ByteSource source, boolean closeSource) {
		this.sink = sink;
		this.source = source;
		this.closeSource = closeSource;
		this.name = source.name;
		this.extension = source.extension;
		this.contentType = source.contentType;
	}

	@Override
	public int read() throws IOException {
		int b = source.read();
		if (b != -1) {
			report(1);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = source.read(b, off, len);
		if (n > 0) {
			report(n);
		}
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
	public long length() {
		return source.length();
	}

	@Override
	public long position() {
		return read;
	}

	@Override
	public void close() throws IOException {
		if (closeSource) {
			source.close();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
