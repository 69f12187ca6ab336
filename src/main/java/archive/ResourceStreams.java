package archive;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Generic input and output stream support.
 */
public final class ResourceStreams {
    /**
     * Resolves <code>uri</code> against <code>contextUri</code>, unless
     * <code>uri</code> already starts with a file, http or https scheme.
     * Relative paths are joined with the directory of the context path
     * and normalized.
     */
    public static URL resolveUrl(String uri, String contextUri)
            throws MalformedURLException
    {
        String uriLC = uri.toLowerCase();
        URL _uri = null;
        if (uriLC.startsWith("file:/") ||
            uriLC.startsWith("http:/") ||
            uriLC.startsWith("https:/")) {
            _uri = new URL(uri);
        }
        else {
            // build a replacement URL on the context's protocol, host and port.
            URL context = new URL(contextUri);
            if (!uri.startsWith("/")) {
                // no colon: the path is relative to the context path
                if (uri.indexOf(':') == -1) {
                    String path = ArchiveStream.splitOnSeparator(
                                      context.getFile(), "/", true).key;

                    uri = ArchiveStream.joinPath(path, uri, "/");

                    uri = ArchiveStream.normalizePath(uri,
                                              "/", ".", "..");
                }
            }

            _uri = new URL(context.getProtocol(),
                           context.getHost(),
                           context.getPort(),
                           uri);
        }

        return _uri;
    }

    public static ByteSource openInput(String uri)
            throws IOException
    {
        ResourceLocator loc = new ResourceLocator(uri, null, null);
        return openResource(loc, -1);
    }

    /**
     * Opens the resource referred by <code>loc</code>. Files, registered
     * resource providers and URL connections are tried in that order.
     */
    private static ByteSource openResource(ResourceLocator loc, int bufferSize)
            throws IOException
    {
        ByteSource inp = null;

        String uri = loc.uri;

        File file = toFile(uri);
        ResourceProvider provider;
        if (file != null) {
            inp = new CycleContext(file);
            inp.extension = FileUtils.extension(uri);
        }
        else if ((provider = ResourceProviders.providerFor(uri)) != null)
            inp = provider.open();
        else {
            URL url = new URL(uri);
            URLConnection con = url.openConnection();
            relaxSsl(con);
            String contentType = con.getContentType();
            int contentLength = con.getContentLength();

            if (contentLength == -1) {
                // unknown content size.
                InputStream st = con.getInputStream();
                inp = (st instanceof ByteSource)
                       ? (ByteSource)st : new UrlResource(st, url);

            }
            else
                inp = new BoundedInputStream(con.getInputStream(), contentLength);

            inp.contentType = contentType;
            inp.extension = FileUtils.extension(uri);

            if (con instanceof HttpURLConnection) {
                // the content checksum comes as a hexadecimal HTTP header.
                String crcHeader = ((HttpURLConnection) con).getHeaderField("x-arc-content-csum");
                if (crcHeader != null) {
                    try {
                        inp.checksum = Long.parseLong(crcHeader, 16);
                    }
                    catch (Throwable t) {}
                }
            }
        }

        return inp;
    }

    public static OutputStream openOutput(String uri) {
        return openOutputResource(new ResourceLocator(uri), false);
    }

    private static OutputStream openOutputResource(ResourceLocator loc, boolean create) {
        OutputStream out = null;

        try {
            String uri = loc.uri;

            File file = toFile(uri);
            if (file != null) {
                File parent;
                if (create && (parent = file.getParentFile()) != null)
                    FileUtils.makeDirs(parent);

                out = new ChannelFileOutputStream(file);
            }
            else {
                String protocol = schemeOf(uri);
                if (StringUtils.equalsIgnoreCaseNullSafe(protocol, "http") ||
                    StringUtils.equalsIgnoreCaseNullSafe(protocol, "https")) {
                    URL url = new URL(uri);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    relaxSsl(con);
                    con.setDoOutput(true);
                    con.setRequestMethod("PUT");

                    boolean hasCredentials = loc.user != null || loc.password != null;
                    // if configured, set Basic Authorization header
                    if (hasCredentials) {
                        String up = Base64.encode((loc.user + ":" + loc.password).getBytes(), false);
                        con.setRequestProperty("Authorization", "Basic " + up);
                    }

                    out = new HttpOutput(con, uri);
                }
                else
                    throw new Exception("Output URL not supported: " + uri);
            }
        }
        catch (Throwable t) {
            throw rethrow(t);
        }

        return out;
    }

    /**
     * The body of a PUT request: closing it sends the request and checks the response code.
     */
    private static final class HttpOutput extends FilterOutputStream {
        private final HttpURLConnection con;
        private final String uri;

        HttpOutput(HttpURLConnection con, String uri) throws IOException {
            super(con.getOutputStream());
            this.con = con;
            this.uri = uri;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }

        @Override
        public void close() throws IOException {
            super.close();
            int rc = con.getResponseCode();
            if (rc < 200 || rc >= 300)
                throw new IOException("Failed to write to: " + uri + ": " +
                    rc + ": " + con.getResponseMessage());
        }
    }

    private static String[] SCHEMES = { "file", "http", "https" };
    private static Set extraSchemes = new TreeSet();

    /**
     * Converts an URL-String (uri) to a file. A uri starting with 'file:'
     * or having no recognised scheme is a file; for any other uri this
     * method returns <code>null</code>.
     */
    public static File toFile(String uri) {
        File file = null;

        if (uri.startsWith("file:")) {
            file = new File(uri.substring(5));
        }
        else if (schemeOf(uri) == null) {
            file = new File(uri);
        }

        return file;
    }

    /**
     * Returns scheme name of the URI, if any. Well-known schemes (see
     * {@link ResourceStreams#SCHEMES}), extra schemes and resource provider
     * schemes are accepted; any other scheme only if it precedes "://" and
     * contains no ':' or '/'.
     */
    private static String schemeOf(String uri) {
        int cp0 = uri.indexOf(':');
        if (cp0 == -1)
            return null;

        if (uri.startsWith("file:"))
            return "file";

        String sch2 = uri.substring(0, cp0);

        // well-known scheme names are case sensitive
        for (int i = 0; i < ResourceStreams.SCHEMES.length; i++)
            if (ResourceStreams.SCHEMES[i].equals(sch2))
                return sch2;

        for (Iterator it = extraSchemes.iterator(); it.hasNext(); )
            if (((String) it.next()).equalsIgnoreCase(sch2))
                return sch2;

        // check resource provider schemes.
        if (ResourceProviders.isProviderScheme(sch2))
            return sch2;

        // last check: the scheme has to precede "://"
        if ((cp0 = uri.indexOf("://")) == -1)
            return null;

        char ch;
        for (int i = 0; i < cp0; i++)
            if ((ch = uri.charAt(i)) == ':' || ch == '/')
                return null;

        return sch2;
    }

    public static void closeQuietly(URLConnection con) {
        try {
            InputStream in = con.getInputStream();
            if (in != null)
                in.close();
        }
        catch (Throwable t) {}
    }

    /**
     * HTTPS connections keep the default host name verifier and socket factory.
     */
    private static void relaxSsl(URLConnection con) {
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
