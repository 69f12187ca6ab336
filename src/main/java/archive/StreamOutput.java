/*
 * Fixes the size and extension that a ServiceInput reports when it is constructed, leaving
 * subclasses only the streaming of bytes.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler.ExTerminated;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ServiceInput whose bytes are produced by a subclass's writeTo.
 */
public abstract class StreamOutput extends ServiceInput {
    public StreamOutput(String mimeType, String fileExt, String fileType, long expandedSize, String localFileName) throws IOException {
        super(mimeType, null, fileType);
        // The fileExt argument is stored here and returned by getExtension, while the mimeType
        // argument goes to the superclass; localFileName becomes the inherited title.
        this.mimeType = fileExt;
        this.size = expandedSize;
        super.title = localFileName;
    }

    @Override
    public final long getSize() {
        return this.size;
    }

    @Override
    public final String getExtension() {
        return this.mimeType;
    }

    public abstract void writeTo(OutputStream dest, Cancelable cancel) throws ArchiveXmlOutput.ExInvalidType, ExTerminated, IOException, InterruptedException;

    private String mimeType;
    private long size;
}
