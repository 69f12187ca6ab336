package arc.network;

import java.io.IOException;

/**
 * A network input/output failure.
 */
public class ExIO extends IOException {

    public ExIO(String message) {
        super(message);
    }

    public ExIO(String message, Throwable cause) {
        super(message, cause);
    }
}
