/*
 * Attachment that takes its content from a PartSource only when first needed: the first getStream
 * or copyTo call pulls the next part as a delegate and forwards to it.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.message.DimeRecord;

import java.io.IOException;
import java.io.OutputStream;

final class DimeAttachment extends Attachment {
    public DimeAttachment(PartSource part, String mimeType, long size, String headerFile) throws IOException {
        super(1, mimeType, null, size, 1);
        this.source = part;
    }

    @Override
    public final ByteSource getStream() throws DimeRecord.ExInvalidDIMEFormat, IOException {
        if(this.delegate == null) {
            // Only the first access after construction or after a copy pulls a part, so repeated
            // getStream calls reuse one delegate.
            this.delegate = this.source.next();
        }

        return this.delegate.getStream();
    }

    @Override
    public final void close() throws DimeRecord.ExInvalidDIMEFormat, IOException {
        super.close();
        // Nulling the source means a second close skips it.
        if(this.source != null) {
            this.source.close();
            this.source = null;
        }

    }

    @Override
    public final void copyTo(OutputStream dest, Cancelable cancel) throws ArchiveXmlOutput.ExInvalidType, ExTerminated, DimeRecord.ExInvalidDIMEFormat, IOException, InterruptedException {
        if(this.delegate == null) {
            this.delegate = this.source.next();
        }

        this.delegate.writeTo(dest, cancel);
        // Clearing the delegate makes a later copyTo or getStream advance the source to its next
        // part instead of reusing the part just written.
        this.delegate = null;
    }

    private PartSource source;
    private Attachment delegate;
}
