package archive;

import java.io.OutputStream;

/**
 * The stream a StreamOutput writes its bytes to. Closing it only flushes: the underlying stream
 * (the connection's) stays open.
 */
public final class StreamSink extends NonClosingOutputStream {

    public StreamSink(OutputStream out) {
        super(out);
    }
}
