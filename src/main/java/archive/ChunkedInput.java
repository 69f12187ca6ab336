package archive;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an HTTP/1.1 chunked body: hex size line, data, CRLF, ending with a zero-size chunk and
 * optional trailers. Reads no further than the end of the body. ChunkedStream reads its own
 * framing through the same loop.
 */
public class ChunkedInput extends InputStream {
    protected final InputStream in;
    protected long left = 0;
    protected boolean done = false;

    public ChunkedInput(InputStream in) {
        this.in = in;
    }

    private String readLine() throws IOException {
        String line = new LineReader(in).readLine();
        if (line == null) {
            throw new EOFException("Unexpected end of chunked stream");
        }
        return line;
    }

    /** Reads the next chunk's size into left; false at the end of the body. */
    protected boolean nextChunk() throws IOException {
        if (done) {
            return false;
        }
        String line = readLine();
        int semi = line.indexOf(';');
        if (semi != -1) {
            line = line.substring(0, semi);
        }
        try {
            left = Long.parseLong(line.trim(), 16);
        } catch (NumberFormatException e) {
            throw new IOException("Invalid chunk size: " + line);
        }
        if (left == 0) {
            // Trailers up to the blank line.
            while (readLine().length() > 0) {
            }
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
        int n = in.read(b, off, (int) Math.min(len, left));
        if (n == -1) {
            throw new EOFException("Unexpected end of chunked stream");
        }
        left -= n;
        if (left == 0) {
            endOfChunk();
        }
        return n;
    }

    /** Called when a chunk's data has been read: reads the CRLF after it. */
    protected void endOfChunk() throws IOException {
        readLine();
    }

    @Override
    public int available() throws IOException {
        return done ? 0 : (int) Math.min(left, in.available());
    }

    @Override
    public void close() throws IOException {
        // Consume the rest of the body so the connection can be reused.
        byte[] buf = new byte[4096];
        while (read(buf, 0, buf.length) != -1) {
        }
    }
}
