package arc.network.secure;

import java.util.List;

/**
 * More than one identity matched where one was expected.
 */
public class ExIdentityMultipleFound extends RuntimeException {
    public ExIdentityMultipleFound(List aliases) {
        super("More than one identity found: " + aliases);
    }
}
