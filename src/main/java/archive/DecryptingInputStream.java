package archive;

import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

import lombok.SneakyThrows;

/**
 * A decrypting byte filter which decrypts any given input stream.<br>
 *
 */
public final class DecryptingInputStream extends FilterSource
{
	private InputStream source;

	private boolean headerRead;
	private int version;
	private boolean blockEnd;
	private int blockRemaining;
	private byte[] header;
	private byte[] password;

	/**
	 * Creates a prepared decrypting filter for the given input stream and password.<br> The header is read upon the first read.
	 * @param source - the source to read from
	 * @param password - the password to use (can be null)
	 */
	public DecryptingInputStream(InputStream source, byte[] password)
	{	super(password);
		this.source = source;
		this.password = password;
		this.blockEnd = false;
		this.headerRead = false;
		// This buffer is first filled with the fixed 42-byte header. It is later reused for the
		// key block and for the 4-byte block lengths.
		this.header = new byte[42];
		// Starting at -2 keeps this value distinct from the -1 end marker before any block length
		// has been read.
		this.blockRemaining = -2;
	}

	/** {@inheritDoc}
	 */
	@Override
	protected final int readDecrypted(byte[] buffer) throws IOException
	{
		if (!this.headerRead)
		{	StreamUtils.readFully(this.source, this.header, 0, 42);
			// Header layout: long at 0, int stream version at 8, long at 28 (read and discarded),
			// int cipher version at 36, short vector length at 40.
			long magic = ByteUtils.readLong(this.header, 0);
			if (magic != 401515510636L)
			{	throw new IOException("Not an encrypted data source (magic)");
			}
			int streamVersion = ByteUtils.readInt(this.header, 0+8);
			if (streamVersion != 1)
			{	throw new IOException("Unsupported encryption stream version: "+streamVersion);
			}
			ByteUtils.readLong(this.header, 0+28);
			this.version = ByteUtils.readInt(this.header, 0+36);
			int vectorLength = ByteUtils.readShort(this.header, 0+40);

			byte[] vector = new byte[vectorLength];
			StreamUtils.readFully(this.source, vector);

			// The password is checked only after the header and vector are consumed, so a
			// non-encrypted source is reported before a missing password.
			if (this.password == null)
			{	throw new IOException("Decryption password is not known");
			}

			long decMagic;
			// Any failure while building the cipher or decrypting the key block surfaces as
			// IOException.
			try
			{	// create a cipher for this header
				Cipher keyCipher = CipherFactory.create(this.version, Cipher.DECRYPT_MODE, this.password, vector);

				StreamUtils.readFully(this.source, this.header, 0, 2);
				int keyLength = ByteUtils.readShort(this.header, 0);
				// The buffer grows for a longer key block and never shrinks.
				if (this.header.length < keyLength)
				{	// allocate new buffer large enough
			 		this.header = new byte[keyLength];
				}
				StreamUtils.readFully(this.source, this.header, 0, keyLength);
				// This local array shadows the field. Its leading long must equal the header
				// value, which confirms the password.
				byte[] header = keyCipher.doFinal(this.header, 0, keyLength);
				decMagic = ByteUtils.readLong(header, 0);
			}
			catch (Throwable t)
			{	throw new IOException(t);
			}
			if (magic != decMagic)
			{	throw new IOException("Decryption failed (magic)");
			}

			// ready for decryption
			init(this.version, vector);
			// Setting blockEnd makes this same call go straight on to read the first block length.
			this.blockEnd = true;
			this.headerRead = true;
		}
		if (this.blockEnd)
		{	// read block length
			// Each block is prefixed by a 4-byte length. A length of -1 ends the stream.
			StreamUtils.readFully(this.source, this.header, 0, 4);
			this.blockRemaining = ByteUtils.readInt(this.header, 0);
			this.blockEnd = false;
		}
		if (this.blockRemaining == -1)
		{	return this.blockRemaining;
		}
		// Reads never cross a block boundary. With an 8192-byte buffer and 100 bytes left in the
		// block, at most 100 bytes are read.
		int remaining = buffer.length < this.blockRemaining ? buffer.length : this.blockRemaining;
		int len = this.source.read(buffer, 0, remaining);
		if (len == -1 || len == 0)
		{	return len;
		}
		this.blockRemaining -= len;
		if (this.blockRemaining == 0)
		{	this.blockEnd = true;
		}
		return len;
	}

	/** {@inheritDoc}
	 */
	@SneakyThrows
	@Override
	protected final void closeSource()
	{
		// The field is cleared even if close throws, so a second call does nothing. @SneakyThrows
		// lets the IOException escape unchecked.
		if (this.source != null)
		{	try
			{	this.source.close();
			}
			finally
			{	this.source = null;
			}
		}
	}
}
