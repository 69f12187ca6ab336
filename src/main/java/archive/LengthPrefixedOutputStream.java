package archive;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Frames a part of unknown size inside a message: each write becomes a 32-bit big-endian length
 * followed by that many bytes; close() writes a zero length, which ends the part (read back by
 * ChunkedStream), and closes the wrapped stream.
 */
public final class LengthPrefixedOutputStream extends ChunkedOutputStream {
    private final byte[] length = new byte[4];

    public LengthPrefixedOutputStream(OutputStream out) {
        super(out);
    }

    @Override
    protected void writeChunk(byte[] b, int off, int len) throws IOException {
        ByteUtils.putInt(length, 0, len);
        out.write(length, 0, 4);
        out.write(b, off, len);
    }
}
