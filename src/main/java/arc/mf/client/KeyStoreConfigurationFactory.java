/*
 * Resolves key store settings from XML configuration elements: resolvePassword reads a password
 * child through readValue and falls back to a built-in default for the ATERM and JAVA store types,
 * while certsDirectory locates the certs entry through the supplied ConfigFiles.
 */
package arc.mf.client;

import archive.CharArrayPassword;
import archive.ConfigFiles;
import archive.SharedCharArrayPassword;
import arc.mf.client.SecurityRepositories.KeyStore;
import archive.ElementDef;
import archive.Password;
import archive.XmlElement;

import java.io.File;

public final class KeyStoreConfigurationFactory {

	final ConfigFiles environment;

	public KeyStoreConfigurationFactory(ConfigFiles environment) {
		this.environment = environment;
	}

	/**
	 * Shared default passwords, used when an ATERM or JAVA key store element has no password
	 * child.
	 */
	static final Password defaultAtermPassword = new SharedCharArrayPassword(new char[]{'p', 'a', 's', 's', 'w', 'o', 'r', 'd'});
	static final Password defaultJavaPassword = new SharedCharArrayPassword(new char[]{'c', 'h', 'a', 'n', 'g', 'e', 'i', 't'});

	Password resolvePassword(XmlElement e, KeyStore type) {
		String value = readValue(e, "password");
		if (value == null) {
			if (type == KeyStore.ATERM) {
				return KeyStoreConfigurationFactory.defaultAtermPassword;
			}
			if (type == KeyStore.JAVA) {
				return KeyStoreConfigurationFactory.defaultJavaPassword;
			}
		}
		return new CharArrayPassword(value.toCharArray());
	}

	File certsDirectory() {
		return environment.configFile("certs");
	}

	/**
	 * Returns null both when the child is absent and when reading it throws anything other than an
	 * Error; an Error is rethrown.
	 */
	static String readValue(XmlElement parent, String name) {
		try {
			XmlElement e = parent.getChild(name, false);
			return e == null ? null : e.getValue((ElementDef) null);
		}
		catch (Throwable x) {
			if (x instanceof Error) {
				throw (Error)x;
			}
			return null;
		}
	}

}
