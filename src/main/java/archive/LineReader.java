package archive;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads text lines (ending in LF or CRLF) from a stream one byte at a time, so nothing after a
 * line is consumed; the rest of the stream is read through this object as well.
 */
public final class LineReader extends FilterInputStream {

    public LineReader(InputStream in) {
        super(in);
    }

    /**
     * The next line without its line end, or null at the end of the stream.
     */
    public String readLine() throws IOException {
        java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream(80);
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            line.write(c);
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        byte[] b = line.toByteArray();
        int n = b.length;
        if (n > 0 && b[n - 1] == '\r') {
            n--;
        }
        return new String(b, 0, n, StandardCharsets.ISO_8859_1);
    }
}
