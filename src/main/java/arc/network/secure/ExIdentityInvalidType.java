package arc.network.secure;

import java.security.KeyStore;

/**
 * The store's entry under that alias is not a identity.
 */
public class ExIdentityInvalidType extends RuntimeException {
    public ExIdentityInvalidType(String alias, KeyStore.Entry entry) {
        super("The entry '" + alias + "' is not a identity: " + (entry == null ? "none" : entry.getClass().getSimpleName()));
    }
}
