/*
 * Common layer over a java.security.KeyStore, which subclasses supply through getKeyStore along
 * with getPassword. It wraps KeyStoreException and related failures in ExKeyStoreProblem. Key and
 * trust managers are built from the store on first use and dropped whenever an entry is set or
 * deleted, so the next use rebuilds them. It also hands out numeric aliases, continuing from the
 * largest numeric alias found. Save is left to subclasses.
 */
package archive;

import arc.network.secure.ExKeyStoreProblem;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public abstract class KeyStoreBase {
    /**
     * Null until the first nextAlias call; after that it holds the next number to hand out, and
     * deleting entries never lowers it.
     */
    Long aliasCounter;
    /**
     * A null manager means none has been built since the last change to the store.
     */
    X509KeyManager keyManager;
    X509TrustManager trustManager;

    public synchronized X509KeyManager getKeyManager() {
        if (this.keyManager == null) {
            this.keyManager = createKeyManager();
        }
        return this.keyManager;
    }

    public synchronized X509TrustManager getTrustManager() {
        if (this.trustManager == null) {
            this.trustManager = createTrustManager();
        }
        return this.trustManager;
    }

    public abstract void save();

    public synchronized String nextAlias() {
        if (this.aliasCounter == null) {
            // Example: aliases 3, 10 and "abc" give a maximum of 10, so the first call returns
            // "11" and the next "12"; an empty store starts at "1".
            this.aliasCounter = findMaxAliasNumber() + 1L;
        }
        String alias = String.valueOf(this.aliasCounter);
        this.aliasCounter = this.aliasCounter + 1L;
        return alias;
    }

    public synchronized Enumeration aliases() {
        try {
            return getKeyStore().aliases();
        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem("Could not read from KeyStore", e);
        }
    }

    /**
     * Not synchronized, unlike most readers here; returns at the first alias that has any
     * certificate.
     */
    public boolean hasCertificates() {
        KeyStore keystore = getKeyStore();
        try {
            Enumeration aliases = getKeyStore().aliases();
            while (aliases.hasMoreElements()) {
                String alias = (String) aliases.nextElement();
                Certificate certificate = keystore.getCertificate(alias);
                if (certificate != null) {
                    return true;
                }
            }
        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem("Could not read from KeyStore", e);
        }
        return false;
    }

    public synchronized X509Certificate getCertificate(String alias) {
        try {
            return (X509Certificate) getKeyStore().getCertificate(alias);
        } catch (Exception e) {
            throw new ExKeyStoreProblem(String.format("Could not retrieve certificate for alias %s", new Object[]{alias}), e);
        }
    }

    public synchronized void setCertificate(String alias, Certificate certificate) {
        try {
            getKeyStore().setCertificateEntry(alias, certificate);
            // The managers were built from the old contents, so they are dropped and rebuilt on
            // next use.
            invalidateCache();
        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem(String.format("Could not set Certificate entry '%s'", new Object[]{alias}), e);
        }
    }

    public boolean hasPrivateKeyEntry() {
        KeyStore keystore = getKeyStore();
        try {
            Enumeration aliases = getKeyStore().aliases();
            while (aliases.hasMoreElements()) {
                String alias = (String) aliases.nextElement();
                if (keystore.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                    return true;
                }
            }
        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem("Could not read from KeyStore", e);
        }
        return false;
    }

    public synchronized void setPrivateKeyEntry(String alias, KeyStore.PrivateKeyEntry entry) {
        try {
            // The entry is protected with the store password, or with a null password when none is
            // set.
            getKeyStore().setEntry(alias, entry, getPasswordProtection());
            invalidateCache();
        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem(String.format("Could not set KeyStore entry '%s'", new Object[]{alias}), e);
        }
    }

    public synchronized KeyStore.Entry getEntry(String alias) {
        try {
            KeyStore keystore = getKeyStore();
            KeyStore.ProtectionParameter protectionParameter = null;
            // Trusted certificate entries are read with no protection parameter; every other kind
            // of entry is read with the store password.
            if (!keystore.entryInstanceOf(alias, KeyStore.TrustedCertificateEntry.class)) {
                protectionParameter = getPasswordProtection();
            }
            return keystore.getEntry(alias, protectionParameter);
        } catch (Exception e) {
            throw new ExKeyStoreProblem(String.format("Could not retrieve key for alias %s", new Object[]{alias}), e);
        }
    }

    public synchronized void deleteEntry(String alias) {
        try {
            getKeyStore().deleteEntry(alias);
            invalidateCache();
        } catch (KeyStoreException e) {
            throw new ExKeyStoreProblem(alias, e);
        }
    }

    protected abstract KeyStore getKeyStore();

    protected abstract Password getPassword();

    synchronized long findMaxAliasNumber() {
        long max = 0L;
        Enumeration en = aliases();
        while (en.hasMoreElements()) {
            String k = (String) en.nextElement();
            // Only aliases that ContentEntry.isNumeric accepts are parsed; all others are ignored.
            if (ContentEntry.isNumeric(k)) {
                long n = Long.parseLong(k);
                if (n > max) {
                    max = n;
                }
            }
        }
        return max;
    }

    X509KeyManager createKeyManager() {
        try {
            // Uses the platform's default algorithm and keeps only the first manager returned,
            // cast to X509KeyManager.
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            if (getPassword() == null) {
                char[] chars = null;
                factory.init(getKeyStore(), chars);
            } else {
                char[] chars = getPassword().getChars();
                factory.init(getKeyStore(), chars);
            }
            KeyManager[] keymanagers = factory.getKeyManagers();
            return (X509KeyManager) keymanagers[0];
        } catch (Exception e) {
            throw new ExKeyStoreProblem("Could not create KeyManager", e);
        }
    }

    X509TrustManager createTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The trust manager trusts the certificate entries of this same store.
            factory.init(getKeyStore());
            TrustManager[] trustmanagers = factory.getTrustManagers();
            return (X509TrustManager) trustmanagers[0];
        } catch (Exception e) {
            throw new ExKeyStoreProblem("Could not create TrustManager", e);
        }
    }

    protected synchronized void invalidateCache() {
        // Both managers are cleared together, so neither can outlive a change to the store.
        this.trustManager = null;
        this.keyManager = null;
    }

    /**
     * A null password yields a PasswordProtection holding a null char array rather than no
     * protection object.
     */
    KeyStore.PasswordProtection getPasswordProtection() {
        if (getPassword() == null) {
            char[] password = null;
            return new KeyStore.PasswordProtection(password);
        }
        return new KeyStore.PasswordProtection(getPassword().getChars());
    }
}
