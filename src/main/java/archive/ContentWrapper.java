package archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * A byte source over a stream whose length is not known: length() and available() give -1.
 */
public class ContentWrapper extends ByteSource {
    private InputStream input;
    private long position = 0;

    public ContentWrapper(InputStream input) {
        this.input = input;
    }

    @Override
    public long length() {
        return -1L;
    }

    @Override
    public int available() {
        return -1;
    }

    @Override
    public int read() throws IOException {
        int c = input.read();
        if (c != -1) {
            position++;
        }
        return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = input.read(b, off, len);
        if (n > 0) {
            position += n;
        }
        return n;
    }

    @Override
    public long position() {
        return position;
    }

    @Override
    public void close() throws IOException {
        if (input != null) {
            input.close();
            input = null;
        }
    }
}
