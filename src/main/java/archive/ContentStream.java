package archive;

import java.io.IOException;
import java.io.InputStream;

/**
 * A byte source over one part of a larger stream (a reply's parts, an archive's entries). Length
 * and position come from the stream when it is a byte source itself, otherwise they are unknown
 * (-1). Closing it leaves the larger stream open for the parts that follow.
 */
public final class ContentStream extends ByteSource {
    private final InputStream in;

    public ContentStream(InputStream in) {
        this.in = in;
    }

    @Override
    public long length() {
        return in instanceof ByteSource ? ((ByteSource) in).length() : -1L;
    }

    @Override
    public long position() {
        return in instanceof ByteSource ? ((ByteSource) in).position() : -1L;
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    @Override
    public long remaining() {
        return in instanceof ByteSource ? ((ByteSource) in).remaining() : -1L;
    }

    /**
     * An archive entry's bounded stream is drained rather than closed, so that the archive can go
     * on to its next entry; any other stream is closed.
     */
    @Override
    public void close() throws IOException {
        if (in instanceof BoundedInputStream) {
            ((BoundedInputStream) in).skipRemaining();
            return;
        }
        in.close();
    }
}
