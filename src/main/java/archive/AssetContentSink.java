/*
 * Copies the whole byte source into the capture stream it was given, ignoring the MIME type;
 * finish does nothing.
 */
package archive;

import arc.streams.StreamCopy;

import java.io.IOException;

final class AssetContentSink implements Exporter {

    private CaptureStream buffer;

    public AssetContentSink(CaptureStream p) {
        this.buffer = p;
    }

    @Override
    public final void writeTo(ByteSource source, String mimeType) throws IOException {
        StreamCopy.copy(source, buffer);
    }

    @Override
    public final void finish() {
    }

    @Override
    public final int getSize() {
        // The size and the count are both fixed at one, however much was copied.
        return 1;
    }

    @Override
    public final int getCount() {
        return 1;
    }

}
