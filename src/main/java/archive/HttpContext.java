package archive;

/**
 * Where an HTTP message was read: the status or request line it started with.
 */
public final class HttpContext {
    public final String firstLine;

    public HttpContext(String firstLine) {
        this.firstLine = firstLine;
    }
}
