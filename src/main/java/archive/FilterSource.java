package archive;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

/**
 * An InputStream of plain text over encrypted blocks: subclasses deliver the raw blocks
 * (readDecrypted, -1 at the end) and call init once the cipher parameters are known.
 */
public abstract class FilterSource extends InputStream {
	private final byte[] password;
	private Cipher cipher;
	private final byte[] raw = new byte[8192];
	private byte[] plain;
	private int plainPos;
	private boolean eof;

	protected FilterSource(byte[] password) {
		this.password = password;
	}

	/**
	 * Reads the next raw (encrypted) bytes into buffer.
	 *
	 * @return the count read, or -1 at the end of the data.
	 */
	protected abstract int readDecrypted(byte[] buffer) throws IOException;

	protected abstract void closeSource();

	/**
	 * Creates the data cipher for the given cipher version and vector.
	 */
	protected final void init(int cipherVersion, byte[] vector) throws IOException {
		try {
			cipher = CipherFactory.createStream(cipherVersion, Cipher.DECRYPT_MODE, password, vector);
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private boolean more() throws IOException {
		while (plain == null || plainPos >= plain.length) {
			if (eof) return false;
			int n = readDecrypted(raw);
			plainPos = 0;
			if (n < 0) {
				eof = true;
				try {
					plain = cipher == null ? null : cipher.doFinal();
				} catch (Exception e) {
					throw new IOException(e);
				}
			} else if (n > 0) {
				plain = cipher.update(raw, 0, n);
			}
		}
		return true;
	}

	@Override
	public int read() throws IOException {
		if (!more()) return -1;
		return plain[plainPos++] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) return 0;
		if (!more()) return -1;
		int n = Math.min(len, plain.length - plainPos);
		System.arraycopy(plain, plainPos, b, off, n);
		plainPos += n;
		return n;
	}

	@Override
	public void close() throws IOException {
		closeSource();
	}
}
