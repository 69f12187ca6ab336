package archive;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * An input read from a file ("file:PATH" or a plain path) or a URL. The name is the content's
 * MIME type, guessed from the file name.
 */
public final class UrlSource extends Attachment2 {

    public UrlSource(String spec) throws IOException {
        super(null, null, null);
        File file = toFile(spec);
        if (file != null) {
            FileSource s = new FileSource(file);
            setContent(URLConnection.guessContentTypeFromName(file.getName()), s, file.getAbsolutePath());
        } else {
            URL url = new URL(spec);
            URLConnection c = url.openConnection();
            ContentWrapper s = new ContentWrapper(c.getInputStream());
            s.contentType = c.getContentType();
            setContent(c.getContentType(), s, url.getPath());
        }
    }

    private static File toFile(String spec) {
        if (spec.startsWith("file:")) {
            String p = spec.substring(5);
            // "file:/C:/x" names a drive path.
            if (p.startsWith("/") && p.length() > 2 && p.charAt(2) == ':') {
                p = p.substring(1);
            }
            return new File(p);
        }
        int colon = spec.indexOf(':');
        // A scheme has two or more letters; "C:..." is a drive.
        if (colon > 1 && spec.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
            return null;
        }
        return new File(spec);
    }

    /** A file as a seekable byte source. */
    static final class FileSource extends ByteSource {
        private final RandomAccessFile file;
        private final long length;

        FileSource(File f) throws IOException {
            this.file = new RandomAccessFile(f, "r");
            this.length = file.length();
            this.name = f.getName();
            int dot = f.getName().lastIndexOf('.');
            this.extension = dot > 0 ? f.getName().substring(dot + 1) : null;
        }

        @Override
        public int read() throws IOException {
            return file.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return file.read(b, off, len);
        }

        @Override
        public long length() {
            return length;
        }

        @Override
        public long position() {
            try {
                return file.getFilePointer();
            } catch (IOException e) {
                return -1;
            }
        }

        @Override
        public boolean isSeekable() {
            return true;
        }

        @Override
        public long seek(long offset) {
            try {
                file.seek(offset);
                return offset;
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void close() throws IOException {
            file.close();
        }
    }
}
