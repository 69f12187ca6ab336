package arc.streams;

import archive.ByteSource;
import archive.Cancelable;
import archive.CopyOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Copies bytes from an input stream to an output stream. A length of zero or less copies to the end
 * of the input; every method returns the number of bytes copied.
 */
public final class StreamCopy {

	/** The buffer sizes a copy may use, largest first. */
	public static final int[] SIZES = { 1048576, 524288, 262144, 131072, 65536, 32768, 16384, 8192, 4096, 2048,
			1024, 512 };

	private StreamCopy() {
	}

	/**
	 * The nearest of SIZES to the requested size.
	 */
	public static int mapBufferSize(int size) {
		int best = SIZES[0];
		for (int s : SIZES)
			if (Math.abs((long) s - size) < Math.abs((long) best - size))
				best = s;
		return best;
	}

	public static long copy(InputStream in, OutputStream out) throws IOException {
		return copy(in, out, -1L, null, null);
	}

	public static long copy(InputStream in, OutputStream out, long length) throws IOException {
		return copy(in, out, length, null, null);
	}

	/**
	 * Stops with InterruptedIOException when cb reports cancellation between buffers.
	 */
	public static long copy(InputStream in, OutputStream out, Cancelable cb) throws IOException {
		return copy(in, out, -1L, null, cb);
	}

	public static long copy(InputStream in, OutputStream out, long length, CopyOptions options)
			throws IOException {
		return copy(in, out, length, options, null);
	}

	private static long copy(InputStream in, OutputStream out, long length, CopyOptions options, Cancelable cb)
			throws IOException {
		int size = mapBufferSize(options == null ? 8192 : options.bufferSize);
		if (options != null && options.startOffset > 0) {
			if (in instanceof ByteSource && ((ByteSource) in).isSeekable())
				((ByteSource) in).seek(options.startOffset);
			else
				in.skipNBytes(options.startOffset);
		}
		if (options != null && options.doubleBuffered)
			return copyDoubleBuffered(in, out, length, size);
		byte[] buffer = new byte[size];
		long total = 0;
		while (length <= 0 || total < length) {
			if (cb != null && cb.isCancelled())
				throw new InterruptedIOException("Copy cancelled");
			int want = length <= 0 ? size : (int) Math.min(size, length - total);
			int n = in.read(buffer, 0, want);
			if (n < 0)
				break;
			out.write(buffer, 0, n);
			total += n;
		}
		out.flush();
		return total;
	}

	/**
	 * Reads on a second thread into alternating buffers while this thread writes.
	 */
	private static long copyDoubleBuffered(InputStream in, OutputStream out, long length, int size)
			throws IOException {
		BlockingQueue<Object> full = new ArrayBlockingQueue<>(2);
		BlockingQueue<byte[]> empty = new ArrayBlockingQueue<>(2);
		empty.add(new byte[size]);
		empty.add(new byte[size]);
		Thread reader = new Thread(new Reader(in, length, size, full, empty), "StreamCopy reader");
		reader.setDaemon(true);
		reader.start();
		long total = 0;
		try {
			while (true) {
				Object o = full.take();
				if (o == Boolean.TRUE)
					break;
				if (o instanceof IOException)
					throw (IOException) o;
				if (o instanceof Throwable)
					throw new IOException((Throwable) o);
				Object[] chunk = (Object[]) o;
				byte[] b = (byte[]) chunk[0];
				int n = (Integer) chunk[1];
				out.write(b, 0, n);
				total += n;
				empty.put(b);
			}
		} catch (InterruptedException e) {
			reader.interrupt();
			throw new InterruptedIOException("Copy interrupted");
		} catch (IOException e) {
			reader.interrupt();
			throw e;
		}
		out.flush();
		return total;
	}

	/**
	 * The reading side of copyDoubleBuffered: fills the empty buffers and queues them as full
	 * ones, then TRUE at the end or the failure.
	 */
	private static final class Reader implements Runnable {
		private final InputStream in;
		private final long length;
		private final int size;
		private final BlockingQueue<Object> full;
		private final BlockingQueue<byte[]> empty;

		Reader(InputStream in, long length, int size, BlockingQueue<Object> full, BlockingQueue<byte[]> empty) {
			this.in = in;
			this.length = length;
			this.size = size;
			this.full = full;
			this.empty = empty;
		}

		public void run() {
			try {
				long read = 0;
				while (length <= 0 || read < length) {
					byte[] b = empty.take();
					int want = length <= 0 ? size : (int) Math.min(size, length - read);
					int n = in.read(b, 0, want);
					if (n < 0)
						break;
					read += n;
					full.put(new Object[] { b, n });
				}
				full.put(Boolean.TRUE);
			} catch (Throwable t) {
				try {
					full.put(t);
				} catch (InterruptedException e) {
				}
			}
		}
	}
}
