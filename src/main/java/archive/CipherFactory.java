package archive;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password based ciphers of the encrypted data format. Cipher version 1: two AES-256 keys are
 * derived from the password with PBKDF2 (HMAC-SHA256, the vector as salt); the key block is
 * AES/CBC/PKCS5Padding under the first, the data stream AES/CTR under the second, both with the
 * vector as IV.
 */
public final class CipherFactory {
	public static final int VERSION = 1;
	public static final int VECTOR_LENGTH = 16;
	private static final int ITERATIONS = 10000;

	private CipherFactory() {
	}

	/**
	 * @return the cipher of the key block.
	 */
	public static Cipher create(int version, int mode, byte[] password, byte[] vector) throws GeneralSecurityException {
		return cipher(version, "AES/CBC/PKCS5Padding", 0, mode, password, vector);
	}

	/**
	 * @return the cipher of the data blocks, a stream cipher.
	 */
	public static Cipher createStream(int version, int mode, byte[] password, byte[] vector) throws GeneralSecurityException {
		return cipher(version, "AES/CTR/NoPadding", 32, mode, password, vector);
	}

	private static Cipher cipher(int version, String transform, int keyOffset, int mode, byte[] password, byte[] vector)
			throws GeneralSecurityException {
		if (version != VERSION) throw new GeneralSecurityException("Unsupported cipher version: " + version);
		if (vector == null || vector.length != VECTOR_LENGTH) throw new GeneralSecurityException("Invalid cipher vector");
		char[] pw = new char[password.length];
		for (int i = 0; i < password.length; i++) {
			pw[i] = (char) (password[i] & 0xff);
		}
		PBEKeySpec spec = new PBEKeySpec(pw, vector, ITERATIONS, 512);
		byte[] keys = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		spec.clearPassword();
		Arrays.fill(pw, '\0');
		Cipher c = Cipher.getInstance(transform);
		c.init(mode, new SecretKeySpec(keys, keyOffset, 32, "AES"), new IvParameterSpec(vector));
		Arrays.fill(keys, (byte) 0);
		return c;
	}
}
