package arc.network.secure;

import archive.InMemoryKeyStore;
import archive.JksKeyStore;
import archive.FileKeyStore;
import archive.TrustStoreSource;
import archive.KeyStoreBase;
import archive.Password;

import java.io.File;
import java.security.KeyStore;

public final class KeyStoreManagerFactory {

	public static KeyStoreBase create(TrustStoreSource source) {
		String kind;
		// A missing type falls back to the JVM's default keystore type.
		if ((kind = source.getType()) == null) {
			kind = KeyStore.getDefaultType();
		}

		KeyStoreBase keyStore;
		File certFile = source.getFile();
		Password password = source.getPassword();
		// Type names match case-insensitively: KEYCHAINSTORE is held in memory with no file or
		// password, JAVA reads the file, and any other type goes to FileKeyStore under that name.
		if (KeyStoreManagerFactory$ExternalStore.findByName(kind) == KeyStoreManagerFactory$ExternalStore.KEYCHAINSTORE) {
			keyStore = new InMemoryKeyStore(kind);
		} else if (KeyStoreManagerFactory$ExternalStore.findByName(kind) == KeyStoreManagerFactory$ExternalStore.JAVA) {
			keyStore = new JksKeyStore(certFile, password);
		} else {
			keyStore = new FileKeyStore(kind, certFile, password);
		}

		return keyStore;
	}
}
