package archive;

import java.util.List;

/**
 * An HTTP message head: its context and header lines (KeyValue pairs).
 */
public abstract class RequestBase {
    protected final HttpContext context;
    protected final List headers;

    protected RequestBase(HttpContext context, List headers) {
        this.context = context;
        this.headers = headers;
    }

    /**
     * The value of the first header with the name (any case), or null when absent.
     */
    public String getHeader(String name) {
        if (headers == null) {
            return null;
        }
        for (Object o : headers) {
            KeyValue h = (KeyValue) o;
            if (h.key.equalsIgnoreCase(name)) {
                return h.value;
            }
        }
        return null;
    }
}
