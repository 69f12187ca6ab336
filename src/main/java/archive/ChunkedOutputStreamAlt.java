package archive;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Frames a part of unknown size inside a message: each write becomes a 32-bit big-endian length
 * followed by that many bytes; close() writes a zero length, which ends the part (read back by
 * ChunkedStream), and closes the wrapped stream.
 */
public final class ChunkedOutputStreamAlt extends FilterOutputStream {
    private final byte[] length = new byte[4];
    private boolean closed = false;

    public ChunkedOutputStreamAlt(OutputStream out) {
        super(out);
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return;
        }
        ByteUtils.putInt(length, 0, len);
        out.write(length, 0, 4);
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        ByteUtils.putInt(length, 0, 0);
        out.write(length, 0, 4);
        out.flush();
        out.close();
    }
}
