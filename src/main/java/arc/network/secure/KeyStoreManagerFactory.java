/*
 * Picks a KeyStoreBase implementation from the type, file and password held in a TrustStoreSource.
 * A missing type falls back to the JVM default keystore type. The type name is then matched
 * case-insensitively against a small enum to choose one of the three store classes.
 */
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

	/**
	 * The names that select a special store; any other type name goes to the generic file-based
	 * store.
	 */
	enum ExternalStore {
		KEYCHAINSTORE,
		JAVA;

		// Case-insensitive lookup by constant name; null if none matches
		public static ExternalStore findByName(String value) {
			if (value == null) {
				return null;
			}

			ExternalStore[] values = values();
			for (ExternalStore s : values) {
				if (s.name().equalsIgnoreCase(value)) {
					return s;
				}
			}
			return null;
		}
	}

	/**
	 * For a null type, KeyStore.getDefaultType() is used, and it usually does not match the enum,
	 * so that case ends in FileKeyStore.
	 */
	public static KeyStoreBase create(TrustStoreSource source) {
		String kind;
		if ((kind = source.getType()) == null) {
			kind = KeyStore.getDefaultType();
		}

		KeyStoreBase keyStore;
		File certFile = source.getFile();
		Password password = source.getPassword();
		// KEYCHAINSTORE uses neither the file nor the password. "java" in any case gives
		// JksKeyStore, while a type such as "pkcs12" or "jks" gives FileKeyStore with that type.
		if (ExternalStore.findByName(kind) == ExternalStore.KEYCHAINSTORE) {
			keyStore = new InMemoryKeyStore(kind);
		} else if (ExternalStore.findByName(kind) == ExternalStore.JAVA) {
			keyStore = new JksKeyStore(certFile, password);
		} else {
			keyStore = new FileKeyStore(kind, certFile, password);
		}

		return keyStore;
	}
}
