package arc.network.secure;

import java.security.KeyStore;

/**
 * The store's entry under that alias is not a trust.
 */
public class ExTrustInvalidType extends RuntimeException {
    public ExTrustInvalidType(String alias, KeyStore.Entry entry) {
        super("The entry '" + alias + "' is not a trust: " + (entry == null ? "none" : entry.getClass().getSimpleName()));
    }
}
