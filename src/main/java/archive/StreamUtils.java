package archive;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small stream helpers.
 */
public final class StreamUtils {
	private StreamUtils() {
	}

	/**
	 * Reads exactly len bytes, or throws EOFException.
	 */
	public static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		int done = 0;
		while (done < len) {
			int n = in.read(b, off + done, len - done);
			if (n < 0) throw new EOFException("Unexpected end of stream: read " + done + " of " + len + " byte(s)");
			done += n;
		}
	}

	public static void readFully(InputStream in, byte[] b) throws IOException {
		readFully(in, b, 0, b.length);
	}

	/**
	 * Skips exactly n bytes, or throws EOFException.
	 */
	public static void skip(InputStream in, long n) throws IOException {
		byte[] buf = null;
		while (n > 0) {
			long s = in.skip(n);
			if (s <= 0) {
				if (buf == null) buf = new byte[(int) Math.min(8192, n)];
				int r = in.read(buf, 0, (int) Math.min(buf.length, n));
				if (r < 0) throw new EOFException("Unexpected end of stream while skipping");
				s = r;
			}
			n -= s;
		}
	}

	/**
	 * One read of up to len bytes; -1 at the end of the stream.
	 */
	public static int read(InputStream in, byte[] b, int off, int len) throws IOException {
		if (len == 0) return 0;
		return in.read(b, off, len);
	}
}
