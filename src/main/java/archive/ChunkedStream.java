package archive;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a part of unknown size written by LengthPrefixedOutputStream: 32-bit big-endian lengths,
 * each followed by its bytes, ending with a zero length. Reads no further than that end.
 */
public final class ChunkedStream extends ChunkedInput {
    private final byte[] length = new byte[4];

    public ChunkedStream(InputStream in) {
        super(in);
    }

    @Override
    protected boolean nextChunk() throws IOException {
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
    protected void endOfChunk() {
    }
}
