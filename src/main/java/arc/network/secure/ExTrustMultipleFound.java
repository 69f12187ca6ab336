package arc.network.secure;

import java.util.List;

/**
 * More than one trust matched where one was expected.
 */
public class ExTrustMultipleFound extends RuntimeException {
    public ExTrustMultipleFound(List aliases) {
        super("More than one trust found: " + aliases);
    }
}
