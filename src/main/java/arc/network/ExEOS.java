package arc.network;

import java.io.IOException;

/**
 * The stream ended before the expected number of bytes arrived.
 */
public class ExEOS extends IOException {

    public ExEOS() {
        super("Unexpected end of stream");
    }
}
