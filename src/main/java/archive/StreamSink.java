package archive;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The stream a StreamOutput writes its bytes to. Closing it only flushes: the underlying stream
 * (the connection's) stays open.
 */
public final class StreamSink extends FilterOutputStream {

    public StreamSink(OutputStream out) {
        super(out);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        out.flush();
    }
}
