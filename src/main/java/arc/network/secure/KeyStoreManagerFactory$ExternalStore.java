package arc.network.secure;

/**
 * Keystore type names that KeyStoreManagerFactory treats specially; all other names map to null.
 */
enum KeyStoreManagerFactory$ExternalStore {
	KEYCHAINSTORE,
	JAVA;

	// Case-insensitive lookup by constant name; null if none matches
	public static KeyStoreManagerFactory$ExternalStore findByName(String value) {
		if (value == null) {
			return null;
		}

		KeyStoreManagerFactory$ExternalStore[] values = values();
		for (KeyStoreManagerFactory$ExternalStore s : values) {
			if (s.name().equalsIgnoreCase(value)) {
				return s;
			}
		}
		return null;
	}
}
