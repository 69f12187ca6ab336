/*
 * Manages private-key identities held in a KeyStoreBase, turning entries into KeyIdentity values
 * and adding or replacing them. Adds and replaces change the store in memory first and then save;
 * if saving throws, the in-memory change is undone before the error is rethrown. Before an add,
 * every aliased certificate is checked with a subject-DN matcher to catch duplicates. The key
 * manager it hands out reads the same store, and a process-wide preferred alias can steer which
 * identity it chooses.
 */
package archive;

import arc.network.secure.CertificateUtil;
import arc.network.secure.ExIdentityAlreadyExists;
import arc.network.secure.ExIdentityInvalidType;
import arc.network.secure.ExIdentityMultipleFound;
import arc.network.secure.ExIdentityNotFound;

import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;

import javax.net.ssl.X509KeyManager;

public final class IdentityStore
        implements KeyManagerProvider {
    /**
     * Static, so one value is shared by every instance and every IdentityKeyManager; null leaves
     * the choice to the underlying key manager.
     */
    public static String preferredAlias = null;

    private final CertificateMatcher matcher = new SubjectDnComparator();
    public final KeyStoreBase keyStore;
    private javax.net.ssl.X509KeyManager keyManager;

    public IdentityStore(KeyStoreBase keyStore) {
        this.keyStore = keyStore;
        this.keyManager = new IdentityKeyManager(this.keyStore);
    }

    @Override
    public final javax.net.ssl.X509KeyManager getKeyManager() {
        return this.keyManager;
    }

    public final ClientCredential getIdentity(String alias) {
        KeyStore.PrivateKeyEntry entry = getPrivateKeyEntry(alias);
        return toIdentity(alias, entry);
    }

    public final Collection getIdentities() {
        // Kept sorted by KeyIdentity.compareTo, i.e. by alias; entries that are not private keys,
        // such as trusted certificates, are skipped.
        TreeSet result = new TreeSet();
        Enumeration en = this.keyStore.aliases();
        while (en.hasMoreElements()) {
            String alias = (String) en.nextElement();
            KeyStore.Entry entry = this.keyStore.getEntry(alias);
            if ((entry instanceof KeyStore.PrivateKeyEntry)) {
                KeyStore.PrivateKeyEntry pke = (KeyStore.PrivateKeyEntry) entry;
                result.add(toIdentity(alias, pke));
            }
        }
        return result;
    }

    public final ClientCredential addIdentity(Key key, X509Certificate[] certs, boolean checkValid) {
        if (checkValid) {
            CertificateUtil.checkValidity(certs);
        }
        // Throws ExIdentityMultipleFound if more than one alias already matches, before anything
        // is written.
        String alias = findAlias(certs);
        if (alias != null) {
            throw new ExIdentityAlreadyExists(alias);
        }
        // New aliases continue from the highest numeric one, e.g. existing aliases 1 and 7 give 8
        // on a fresh store.
        String newAlias = this.keyStore.nextAlias();
        KeyStore.PrivateKeyEntry entry = createEntry(key, certs);
        this.keyStore.setPrivateKeyEntry(newAlias, entry);
        try {
            this.keyStore.save();
        } catch (RuntimeException e) {
            this.keyStore.deleteEntry(newAlias);
            throw e;
        }
        return toIdentity(newAlias, entry);
    }

    public final ClientCredential replaceIdentity(String alias, Key key, X509Certificate[] certs, boolean checkValid) {
        if (checkValid) {
            CertificateUtil.checkValidity(certs);
        }
        KeyStore.PrivateKeyEntry oldEntry = getPrivateKeyEntry(alias);
        if (oldEntry == null) {
            throw new ExIdentityNotFound(alias);
        }
        KeyStore.PrivateKeyEntry newEntry = createEntry(key, certs);
        this.keyStore.setPrivateKeyEntry(alias, newEntry);
        try {
            this.keyStore.save();
        } catch (RuntimeException e) {
            // On save failure the previous entry is put back, so the store still holds the
            // identity it had before the call.
            this.keyStore.setPrivateKeyEntry(alias, oldEntry);
            throw e;
        }
        return toIdentity(alias, newEntry);
    }

    /**
     * The display name is the first common name found in the chain; the key and chain are used as
     * the entry returns them.
     */
    public static ClientCredential toIdentity(String alias, KeyStore.PrivateKeyEntry entry) {
        PrivateKey pk = entry.getPrivateKey();
        X509Certificate[] certs = CertificateUtil.toX509Certificates(entry.getCertificateChain());
        String n = CertificateUtil.getFirstCommonName(certs);
        return new KeyIdentity(alias, n, pk, certs);
    }

    private static KeyStore.PrivateKeyEntry createEntry(Key key, X509Certificate[] certs) {
        // The cast throws ClassCastException if the key is not a PrivateKey, e.g. a secret key.
        return new KeyStore.PrivateKeyEntry((PrivateKey) key, certs);
    }

    public KeyStore.PrivateKeyEntry getPrivateKeyEntry(String alias) {
        // A missing alias and a non-private-key entry raise distinct exceptions, so callers never
        // receive null.
        KeyStore.Entry entry = this.keyStore.getEntry(alias);
        if (entry == null) {
            throw new ExIdentityNotFound(alias);
        }
        if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
            throw new ExIdentityInvalidType(alias, entry);
        }
        return (KeyStore.PrivateKeyEntry) entry;
    }

    public String findAlias(X509Certificate[] certs) {
        // Only the first certificate of the chain, normally the end-entity one, is matched; an
        // empty array throws ArrayIndexOutOfBoundsException.
        X509Certificate cmp = certs[0];
        List aliases = new ArrayList();
        Enumeration en = this.keyStore.aliases();
        while (en.hasMoreElements()) {
            String k = (String) en.nextElement();
            X509Certificate cert = this.keyStore.getCertificate(k);
            // Aliases with no certificate are skipped.
            if ((cert != null) && (this.matcher.matches(cert, cmp))) {
                aliases.add(k);
            }
        }
        if (aliases.isEmpty()) {
            return null;
        }
        if (aliases.size() > 1) {
            throw new ExIdentityMultipleFound(aliases);
        }
        return (String) aliases.get(0);
    }

    public static void setPreferredAlias(String preferredAlias) {
        IdentityStore.preferredAlias = preferredAlias;
    }
}
