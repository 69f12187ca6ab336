package archive;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * An input read from a file ("file:PATH" or a plain path) or a URL. The name is the content's
 * MIME type, guessed from the file name.
 */
public final class UrlSource extends ServiceInput {

    public UrlSource(String spec) throws IOException {
        super(null, null, null);
        File file = ResourceStreams.toFile(spec);
        if (file != null) {
            CycleContext s = new CycleContext(file);
            setContent(URLConnection.guessContentTypeFromName(file.getName()), s, file.getAbsolutePath());
        } else {
            URL url = new URL(spec);
            URLConnection c = url.openConnection();
            ContentWrapper s = new ContentWrapper(c.getInputStream());
            s.contentType = c.getContentType();
            setContent(c.getContentType(), s, url.getPath());
        }
    }
}
