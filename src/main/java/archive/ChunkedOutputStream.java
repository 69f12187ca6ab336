package archive;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Encodes an HTTP/1.1 chunked body. Each write becomes one chunk; close() writes the last
 * (empty) chunk and closes the wrapped stream. LengthPrefixedOutputStream writes its own framing
 * through the same methods.
 */
public class ChunkedOutputStream extends FilterOutputStream {
    private boolean closed = false;

    public ChunkedOutputStream(OutputStream out) {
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
        writeChunk(b, off, len);
    }

    /** Writes one chunk: size line, data, CRLF; the last chunk has no data. */
    protected void writeChunk(byte[] b, int off, int len) throws IOException {
        out.write((Integer.toHexString(len) + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(b, off, len);
        out.write('\r');
        out.write('\n');
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            writeChunk(new byte[0], 0, 0);
            out.flush();
        } finally {
            out.close();
        }
    }
}
