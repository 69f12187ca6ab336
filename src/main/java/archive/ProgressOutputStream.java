package archive;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that reports the bytes written through it to a progress sink (advance). A
 * non-negative limit bounds the bytes accepted; close closes the target only when asked to.
 */
public final class ProgressOutputStream extends FilterOutputStream {

	private final ProgressListener sink;
	private final long limit;
	private final boolean closeTarget;
	private long written;

	public ProgressOutputStream(ProgressListener sink, OutputStream out, long limit, boolean closeTarget) {
		super(out);
		this.sink = sink;
		this.limit = limit;
		this.closeTarget = closeTarget;
	}

	@Override
	public void write(int b) throws IOException {
		check(1);
		out.write(b);
		report(1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		check(len);
		out.write(b, off, len);
		report(len);
	}

	private void check(int len) throws IOException {
		if (limit >= 0 && written + len > limit) {
			throw new IOException("More than " + limit + " bytes written");
		}
	}

	private void report(int len) {
		written += len;
		if (sink != null) {
			try {
				sink.advance(len);
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}
	}

	@Override
	public void close() throws IOException {
		flush();
		if (closeTarget) {
			out.close();
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
