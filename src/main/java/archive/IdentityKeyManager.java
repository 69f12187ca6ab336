/*
 * Key manager that forwards each lookup to the key manager of a backing key store, except when
 * choosing an alias. When the static preferred alias on IdentityStore is set, that alias is
 * returned for both client and server selection, whatever the key type, issuers or socket. The
 * delegate is fetched from the store on every call, so it picks up a manager rebuilt after the
 * store's cache is invalidated.
 */
package archive;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

final class IdentityKeyManager
        implements X509KeyManager {
    private final KeyStoreBase identityStore;

    public IdentityKeyManager(KeyStoreBase identityStore) {
        this.identityStore = identityStore;
    }

    @Override
    public final String[] getClientAliases(String keyType, Principal[] principal) {
        return this.identityStore.getKeyManager().getClientAliases(keyType, principal);
    }

    @Override
    public final String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        // A preferred alias is returned without checking that the store holds it or that its key
        // suits the requested key types.
        if (StringUtils.isNotEmpty(IdentityStore.preferredAlias)) {
            return IdentityStore.preferredAlias;
        }
        return this.identityStore.getKeyManager().chooseClientAlias(keyType, issuers, socket);
    }

    @Override
    public final String[] getServerAliases(String keyType, Principal[] principal) {
        return this.identityStore.getKeyManager().getServerAliases(keyType, principal);
    }

    @Override
    public final String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        if (StringUtils.isNotEmpty(IdentityStore.preferredAlias)) {
            return IdentityStore.preferredAlias;
        }
        return this.identityStore.getKeyManager().chooseServerAlias(keyType, issuers, socket);
    }

    @Override
    public final X509Certificate[] getCertificateChain(String alias) {
        return this.identityStore.getKeyManager().getCertificateChain(alias);
    }

    @Override
    public final PrivateKey getPrivateKey(String alias) {
        PrivateKey key = this.identityStore.getKeyManager().getPrivateKey(alias);
        return key;
    }
}
