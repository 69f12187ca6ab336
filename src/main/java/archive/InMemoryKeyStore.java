/*
 * Key store that lives only in memory: it is created empty, of the given type, on first access and
 * is never read from disk. Save passes a null stream and a null password to KeyStore.store, so its
 * effect depends on the key store type; any exception becomes ExKeyStoreProblem.
 */
package archive;

import arc.network.secure.ExKeyStoreProblem;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

public final class InMemoryKeyStore extends KeyStoreBase {
    private final String type;
    /**
     * Used by KeyStoreBase to protect and read private key entries and to build the key manager.
     */
    private final Password password = new DefaultPassword();
    private KeyStore keyStore;

    public InMemoryKeyStore(String type) {
        this.type = type;
    }

    @Override
    protected final synchronized KeyStore getKeyStore() {
        if (this.keyStore == null) {
            this.keyStore = loadKeyStore();
        }
        return this.keyStore;
    }

    @Override
    protected final Password getPassword() {
        return this.password;
    }

    @Override
    public final void save() {
        try {
            KeyStore keystore = getKeyStore();
            OutputStream outputStream = null;
            char[] password = (char[]) null;
            keystore.store(outputStream, password);
            return;
        } catch (Exception e) {
            throw new ExKeyStoreProblem("Could not save KeyStore", e);
        }
    }

    private KeyStore loadKeyStore() {
        try {
            KeyStore keystore = KeyStore.getInstance(this.type);
            // A null stream and a null password give a new, empty store.
            keystore.load((InputStream) null, (char[]) null);
            return keystore;
        } catch (Exception e) {
            throw new ExKeyStoreProblem("Could not open KeyStore", e);
        }
    }
}
