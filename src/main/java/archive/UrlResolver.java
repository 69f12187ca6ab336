package archive;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

public final class UrlResolver implements URIResolver
{
    private UrlResolver()
    {
    }

    @Override
    public final Source resolve(String href, String base)
        throws TransformerException
    {
        // Any failure in resolving, opening or reading is wrapped in a TransformerException
        // carrying the cause.
        try {
            URL url = ResourceStreams.resolveUrl(href, base);
            URLConnection connection = url.openConnection();
            InputStream input = connection.getInputStream();
            StreamSource source;

            // The raw stream is given, so the parser detects the encoding from the document.
            source = new StreamSource(input);
            // The system id lets relative hrefs inside the resource resolve against its own URL.
            source.setSystemId(url.toString());

            return source;
        } catch (Throwable e) {
            throw new TransformerException(e.getMessage(), e);
        }
    }

    // Gives outside code access to the private constructor; the argument is ignored.
    public UrlResolver(byte unused)
    {
        this();
    }
}
