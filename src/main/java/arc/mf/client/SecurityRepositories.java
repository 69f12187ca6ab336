/*
 * Lazily builds a client identity store and a trust store manager from key-store configuration on
 * the first getter call. currentKeyStore decides what backs the trust store: the file-based ATERM
 * store or the Java trust store. For ATERM the identity store and the trust store share one
 * backing object. Switching stores rebuilds the trust store, and for ATERM it also rebuilds the
 * identity store. The getters and switchKeyStore are synchronized, so setup and switching do not
 * interleave.
 */
package arc.mf.client;

import archive.ContentEntry;
import archive.ConfigFiles;
import archive.ConfigSection;
import archive.FileKeyStoreConfig;
import archive.IdentityStore;
import archive.JavaTrustStore;
import archive.KeyStoreBase;
import archive.Password;
import archive.TrustStoreManager;
import archive.XmlElement;
import arc.network.secure.KeyStoreManagerFactory;

import java.io.File;

/**
 * Contains certificates for use in connecting to a Mediaflux server. The
 * default key store contains aterm certificates.
 */
public final class SecurityRepositories {

    public static enum KeyStore {
        JAVA,
        ATERM
    }

    /** Holds the default key store */
    private static IdentityStore defaultKeyStore;
    /** A list of trusted certificate authorities */
    private static TrustStoreManager trustStore;
    private static boolean initialized = false;
    /**
     * Defaults to ATERM, and switchKeyStore changes it.
     */
    private static KeyStore currentKeyStore = KeyStore.ATERM;

    public static synchronized IdentityStore getDefaultKeyStore() {
        initialize();
        return defaultKeyStore;
    }

    public static synchronized TrustStoreManager getTrustStore() {
        initialize();
        return trustStore;
    }

    /**
     * Called only from the synchronized getters. When the current store is ATERM, applyKeyStore
     * replaces this identity store with one sharing the trust store's backing object.
     * switchKeyStore never sets initialized, so a switch made before the first getter call is
     * rebuilt here from currentKeyStore.
     */
    private static void initialize() {
        if (!initialized) {
            defaultKeyStore = new IdentityStore(createKeyStore(KeyStore.ATERM));
            applyKeyStore(currentKeyStore);
            initialized = true;
        }
    }

    /**
     * ATERM reads the "key-store" section. With no section it uses the certs directory and the
     * default ATERM password. With a section, a missing file entry falls back to the certs
     * directory. JAVA reads "java-key-store", using the default Java password when that section is
     * absent. Any other value returns null.
     */
    private static KeyStoreBase createKeyStore(KeyStore store) {
        final KeyStoreConfigurationFactory factory = new KeyStoreConfigurationFactory(new ConfigFiles());

        KeyStoreBase keyStoreBase = null;
        if (store == KeyStore.ATERM) {
            final ConfigSection section = factory.environment.section("key-store");
            final XmlElement config = section.root();
            final FileKeyStoreConfig keyStoreConfig;
            if (config == null) {
                keyStoreConfig = new FileKeyStoreConfig(factory.certsDirectory(), KeyStoreConfigurationFactory.defaultAtermPassword);
            } else {
                final String type = KeyStoreConfigurationFactory.readValue(config, "type");
                final String fileName = KeyStoreConfigurationFactory.readValue(config, "file");
                final File file = fileName == null ? factory.certsDirectory() : new File(fileName);
                final Password password = factory.resolvePassword(config, KeyStore.ATERM);
                keyStoreConfig = new FileKeyStoreConfig(type, file, password);
            }
            keyStoreBase = new KeyStoreManagerFactory().create(keyStoreConfig);
        } else if (store == KeyStore.JAVA) {
            final ConfigSection section = factory.environment.section("java-key-store");
            final XmlElement config = section.root();
            final JavaTrustStore keyStoreConfig;
            if (config == null) {
                keyStoreConfig = new JavaTrustStore(KeyStoreConfigurationFactory.defaultJavaPassword);
            } else {
                final Password password = factory.resolvePassword(config, KeyStore.JAVA);
                keyStoreConfig = new JavaTrustStore(password);
            }
            keyStoreBase = new KeyStoreManagerFactory().create(keyStoreConfig);
        }
        return keyStoreBase;
    }

    private static void applyKeyStore(KeyStore store) {
        KeyStoreBase keyStoreBase = null;
        switch (store) {
        case ATERM:
            keyStoreBase = createKeyStore(KeyStore.ATERM);
            // The identities live in the same file: one store object serves both, so that a save
            // by one does not drop entries the other added.
            defaultKeyStore = new IdentityStore(keyStoreBase);
            break;
        case JAVA:
            keyStoreBase = createKeyStore(KeyStore.JAVA);
            break;
        default:
            // Reports through ContentEntry instead of throwing, so the trust store below is still
            // rebuilt.
            ContentEntry.report(new Exception("Unsupported trust store type: " + store));
        }
        // The trust store is replaced on every call. The identity store is replaced only for
        // ATERM, so switching to JAVA keeps the previous identity store.
        SecurityRepositories.trustStore = new TrustStoreManager(keyStoreBase);
    }

    /**
     * Switches to java trust store.
     */
    public static void useJavaKeyStore() {
        switchKeyStore(KeyStore.JAVA);
    }

    /**
     * Switches to aterm trust store.
     */
    public static void useATermKeyStore() {
        switchKeyStore(KeyStore.ATERM);
    }

    private static synchronized boolean switchKeyStore(KeyStore store) {
        // Returns false without rebuilding when the store is already current. The two public
        // switch methods ignore the result.
        if (ContentEntry.isEqual(currentKeyStore, store)) {
            return false;
        }

        currentKeyStore = store;
        applyKeyStore(store);
        return true;
    }
}
