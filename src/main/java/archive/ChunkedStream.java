package archive;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a part of unknown size written by ChunkedOutputStreamAlt: 32-bit big-endian lengths,
 * each followed by its bytes, ending with a zero length. Reads no further than that end.
 */
public final class ChunkedStream extends InputStream {
    private final InputStream in;
    private final byte[] length = new byte[4];
    private int left = 0;
    private boolean done = false;

    public ChunkedStream(InputStream in) {
        this.in = in;
    }

    private boolean nextChunk() throws IOException {
        if (done) {
            return false;
        }
        int off = 0;
        while (off < 4) {
            int n = in.read(length, off, 4 - off);
            if (n == -1) {
                throw new EOFException("Unexpected end of chunked part");
            }
            off += n;
        }
        left = ByteUtils.getInt(length, 0);
        if (left < 0) {
            throw new IOException("Invalid chunk length: " + left);
        }
        if (left == 0) {
            done = true;
            return false;
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        byte[] b = new byte[1];
        int n = read(b, 0, 1);
        return n == -1 ? -1 : (b[0] & 0xff);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (left == 0 && !nextChunk()) {
            return -1;
        }
        int n = in.read(b, off, Math.min(len, left));
        if (n == -1) {
            throw new EOFException("Unexpected end of chunked part");
        }
        left -= n;
        return n;
    }

    @Override
    public void close() throws IOException {
        byte[] buf = new byte[4096];
        while (read(buf, 0, buf.length) != -1) {
        }
    }
}
