/*
 * Exporter that writes an incoming byte stream to a single file. The constructor checks the path
 * up front and rejects a directory or a file whose parent directory does not exist. writeTo then
 * copies the whole stream into the file.
 */
package archive;

import arc.streams.StreamCopy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileOutput implements Exporter {
    public FileOutput(File outputFile) {
        this(outputFile, true);
    }

    private FileOutput(File outputFile, boolean useTempFile) {
        try {
            File of = outputFile;
            if (outputFile.isDirectory()) {
                throw new Exception(new StringBuilder("Expected output file, but given a directory: ").append(of.getAbsolutePath()).toString());
            }
            File pf = of.getParentFile();
            // A null parent, as for a bare relative name, passes this check, and the file is then
            // created relative to the working directory.
            if (pf != null && !pf.exists()) {
                throw new Exception(new StringBuilder("The parent directory not accessible for the file: ").append(of.getAbsolutePath()).toString());
            }
            this.outputFile = outputFile;
            this.input = null;
            // mode is assigned only here, so getCount always returns 1.
            this.mode = 1;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    @Override
    public final void writeTo(ByteSource tail, String contentType) throws IOException {
        // FileOutputStream truncates an existing file, so each writeTo call replaces what an
        // earlier call wrote.
        FileOutputStream outFile = new FileOutputStream(this.outputFile);
        try {
            StreamCopy.copy(tail, outFile);
        } finally {
            outFile.close();
        }
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public final int getCount() {
        return this.mode;
    }

    @Override
    public final void finish() {
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private File outputFile;
    private FileInputStream input;
    private int mode;
}
