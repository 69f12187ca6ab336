/*
 * Writes an archive through RandomAccessArchiveWriter into a file opened for reading and writing,
 * which it empties on creation and closes on cancel.
 */
package archive;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class RandomAccessBuffer extends RandomAccessArchiveWriter {

    private RandomAccessFile raf;

    public RandomAccessBuffer(File file, int pageSize) throws IOException {
        this(file, pageSize, null);
    }

    private RandomAccessBuffer(File file, int pageSize, String userDataEntryName) throws IOException {
        this(new RandomAccessFile(file, "rw"), pageSize, null);
    }

    private RandomAccessBuffer(RandomAccessFile raf, int pageSize, String userDataEntryName) throws IOException {
        super(new RandomAccessAdapter(raf), pageSize, userDataEntryName, true);

        this.raf = raf;

        // Truncating to zero discards any earlier contents, so writing always starts from an empty
        // file.
        raf.setLength(0);
    }

    @Override
    public final void cancel() throws IOException {
        super.cancel();

        // The superclass cancels first, while the file is still open; the file is closed only
        // afterwards.
        raf.close();
    }

    @Override
    public final boolean isRandomAccess() {
        return true;
    }

    @Override
    protected final void seek(long position) throws IOException {
        raf.seek(position);
    }

}
