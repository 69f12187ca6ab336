/*
 * Exporter that unpacks an incoming byte stream as an archive into a fixed directory. The
 * constructor checks the target and registers archive formats before any writeTo. writeTo opens
 * the stream by its content type, extracts the entries into the directory, then drains whatever is
 * left.
 */
package archive;

import arc.archive.ArchiveRegistry;

import java.io.File;
import java.io.IOException;

public final class DirectoryOutput implements Exporter {
    public DirectoryOutput(File outputDir, boolean useTempFile, boolean keepExisting) {
        try {
            this.directory = outputDir;
            this.useTempFile = useTempFile;
            this.keepExisting = keepExisting;
            File df = outputDir;
            if (!outputDir.isDirectory()) {
                // A path that does not exist also fails this check, because isDirectory is false
                // for it, so a bad target is reported at construction rather than at extraction.
                throw new Exception(new StringBuilder("Expected output directory, not given a directory: ").append(df.getAbsolutePath()).toString());
            }
            ArchiveInitializer.registerArchives();
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final void finish() {
    }

    @Override
    public final void writeTo(ByteSource tail, String contentType) throws IOException {
        ArchiveStream ste = ArchiveRegistry.open(tail, new SlashSeparatedName(contentType));
        ContentEntry.extract(ste, this.directory, true, this.useTempFile,
                this.keepExisting, null, false);
        // Drains the bytes the archive reader left unread, so the tail is fully consumed before
        // writeTo returns.
        ArchiveStream.skipRemaining(tail);
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public final int getCount() {
        return 1;
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private File directory;
    private boolean keepExisting;
    private boolean useTempFile;
}
