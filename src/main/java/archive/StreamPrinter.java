/*
 * Exporter that prints a single exported stream to a PrintStream and keeps the printed text in the
 * output field.
 */
package archive;

import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.PrintStream;

final class StreamPrinter implements Exporter {
    private PrintStream stream;

    private String prefix;

    /**
     * Holds the text printed by the latest writeTo call, so it can be read after the export.
     */
    String output;

    public StreamPrinter(PrintStream stream, String prefix) {
        this.stream = stream;
        this.prefix = prefix;
    }

    @Override
    public final void writeTo(ByteSource src, String name) throws IOException {
        // The buffer's starting size is the source length cut to an int, and the prefix is set on
        // it before any bytes are copied.
        CaptureStream baos = new CaptureStream((int) src.getLength());
        baos.prefix = this.prefix;
        StreamCopy.copy(src, baos);
        this.output = baos.getContent();
        // The same text is stored in output and printed to the stream.
        stream.print(output);
    }

    @Override
    public final int getSize() {
        // getSize and getCount both report 1 item.
        return 1;
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final void finish() {
        // Nothing to do
    }

}
