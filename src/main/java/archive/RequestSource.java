package archive;

import java.io.InputStream;

/**
 * The stream an HTTP message's body is read from.
 */
public final class RequestSource {
    public final InputStream input;

    public RequestSource(InputStream input) {
        this.input = input;
    }
}
