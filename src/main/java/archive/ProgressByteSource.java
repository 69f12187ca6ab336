package archive;

import java.io.IOException;

/**
 * Passes reads through to a byte source and reports the bytes read to a progress sink.
 */
public final class ProgressByteSource extends ByteSource {
    private final ProgressSink2 sink;
    private final ByteSource source;
    private final boolean closeSink;

    /**
     * With closeSink the sink is finished when this source is closed.
     */
    public ProgressByteSource(ProgressSink2 sink, ByteSource source, boolean closeSink) {
        this.sink = sink;
        this.source = source;
        this.closeSink = closeSink;
        this.name = source.name;
        this.contentType = source.contentType;
        this.extension = source.extension;
        this.checksum = source.checksum;
    }

    private void report(long n) throws IOException {
        if (n > 0) {
            try {
                sink.advance(n);
            } catch (Throwable t) {
                throw ProgressByteSource.<RuntimeException>sneakyThrow(t);
            }
        }
    }

    @Override
    public int read() throws IOException {
        int c = source.read();
        if (c != -1) {
            report(1);
        }
        return c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = source.read(b, off, len);
        report(n);
        return n;
    }

    @Override
    public long length() {
        return source.length();
    }

    @Override
    public long position() {
        return source.position();
    }

    @Override
    public long remaining() {
        return source.remaining();
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public String getContentType() {
        return source.getContentType();
    }

    @Override
    public void close() throws IOException {
        source.close();
        if (closeSink) {
            sink.finish();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
