package archive;

import java.security.SecureRandom;

/**
 * Random key passwords.
 */
final class KeyPasswords
{
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final String SYMBOLS = "!#$%&*+-=?@^_";

	private KeyPasswords()
	{
	}

	/**
	 * A random password of min to max characters, letters and digits, with symbols too when
	 * symbols is set.
	 */
	static char[] generate(int min, int max, boolean symbols)
	{
		SecureRandom random = new SecureRandom();
		String alphabet = symbols ? CHARS + SYMBOLS : CHARS;
		char[] password = new char[min + random.nextInt(Math.max(1, max - min + 1))];
		for (int i = 0; i < password.length; i++) {
			password[i] = alphabet.charAt(random.nextInt(alphabet.length()));
		}
		return password;
	}
}
