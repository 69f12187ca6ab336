package arc.encrypt;

import archive.ByteUtils;
import archive.CipherFactory;
import archive.DecryptingInputStream;
import archive.StringType;
import arc.streams.StreamCopy;
import arc.utils.CommandLineArguments;
import arc.utils.CommandLineArguments.ExSyntax;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * The encrypt tool: password based encryption and decryption of a file, in the encrypted data
 * format that DecryptingInputStream reads (and pencrypt checks and decrypts).
 */
public final class Encrypt {
	private Encrypt() {
	}

	public static void main(String[] args) {
		CommandLineArguments cl = new CommandLineArguments();
		cl.addSwitch("help", "Display command help");
		cl.addFlag("encrypt", "Encrypt the input file");
		cl.addFlag("decrypt", "Decrypt the input file");
		cl.addArgument("in", StringType.INSTANCE, "Input file", true);
		cl.addArgument("out", StringType.INSTANCE, "Output file", true);
		cl.addArgument("pass", StringType.INSTANCE, "Password", false);
		cl.addArgument("passfile", StringType.INSTANCE, "File containing the password on its first line (trimmed)", false);
		try {
			cl.parse(args);
			if (cl.isSet("help")) {
				cl.printUsage("encrypt", System.out);
				System.exit(1);
			}
			boolean encrypt = cl.isSet("encrypt");
			boolean decrypt = cl.isSet("decrypt");
			if (encrypt == decrypt) {
				throw new ExSyntax("Use either the encrypt or the decrypt switch");
			}
			String pass;
			if (cl.hasValue("passfile")) {
				BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(cl.getValue("passfile")), StandardCharsets.UTF_8));
				try {
					pass = r.readLine();
				} finally {
					r.close();
				}
				if (pass == null) throw new ExSyntax("Option passfile must point to a file containing the password on the first line");
				pass = pass.trim();
			} else if (cl.hasValue("pass")) {
				pass = cl.getValue("pass");
			} else {
				throw new ExSyntax("Either option 'pass' or 'passfile' is required");
			}
			byte[] password = pass.getBytes(StandardCharsets.UTF_8);
			File in = new File(cl.getValue("in"));
			File out = new File(cl.getValue("out"));
			if (!in.isFile()) throw new ExSyntax("Option in needs to be an existing file: " + in.getAbsolutePath());
			try {
				long n = encrypt ? encrypt(in, out, password) : decrypt(in, out, password);
				System.out.println((encrypt ? "Encrypted " : "Decrypted ") + n + " byte(s) to " + out.getAbsolutePath());
			} catch (IOException e) {
				out.delete();
				String msg = String.valueOf(e.getMessage());
				if (decrypt && (msg.contains("Decryption failed (magic)") || msg.contains("BadPadding"))) {
					msg = "Decryption failed. The password may be incorrect.";
				}
				System.err.println("encrypt: error: " + msg);
				System.exit(1);
			}
		} catch (ExSyntax e) {
			System.out.println(e.getMessage());
			System.out.println();
			cl.printUsage("encrypt", System.out);
			System.exit(1);
		} catch (Throwable t) {
			System.err.println("encrypt: error: " + t.getMessage());
			System.exit(1);
		}
	}

	/**
	 * @return the number of plain bytes encrypted.
	 */
	public static long encrypt(File in, File out, byte[] password) throws IOException {
		InputStream is = new FileInputStream(in);
		try {
			OutputStream os = new FileOutputStream(out);
			try {
				return encrypt(is, os, password);
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

	public static long decrypt(File in, File out, byte[] password) throws IOException {
		InputStream is = new DecryptingInputStream(new FileInputStream(in), password);
		try {
			OutputStream os = new FileOutputStream(out);
			try {
				return StreamCopy.copy(is, os);
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}

	/**
	 * Writes the header (magic, stream version 1, UID, key ID, time, cipher version, vector), the
	 * key block (the magic, encrypted) and the data as length-prefixed encrypted blocks ending with
	 * length -1.
	 */
	public static long encrypt(InputStream in, OutputStream out, byte[] password) throws IOException {
		try {
			SecureRandom random = new SecureRandom();
			byte[] vector = new byte[CipherFactory.VECTOR_LENGTH];
			random.nextBytes(vector);
			byte[] header = new byte[42];
			int off = ByteUtils.putLong(header, 0, 401515510636L);
			off = ByteUtils.putInt(header, off, 1);
			off = ByteUtils.putLong(header, off, 0L);
			off = ByteUtils.putLong(header, off, 0L);
			off = ByteUtils.putLong(header, off, System.currentTimeMillis());
			off = ByteUtils.putInt(header, off, CipherFactory.VERSION);
			ByteUtils.putShort(header, off, (short) vector.length);
			out.write(header);
			out.write(vector);

			byte[] key = new byte[16];
			random.nextBytes(key);
			ByteUtils.putLong(key, 0, 401515510636L);
			byte[] keyBlock = CipherFactory.create(CipherFactory.VERSION, Cipher.ENCRYPT_MODE, password, vector).doFinal(key);
			byte[] len = new byte[4];
			ByteUtils.putShort(len, 0, (short) keyBlock.length);
			out.write(len, 0, 2);
			out.write(keyBlock);

			Cipher data = CipherFactory.createStream(CipherFactory.VERSION, Cipher.ENCRYPT_MODE, password, vector);
			byte[] buf = new byte[65536];
			long total = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (n == 0) continue;
				writeBlock(out, data.update(buf, 0, n), len);
				total += n;
			}
			writeBlock(out, data.doFinal(), len);
			ByteUtils.putInt(len, 0, -1);
			out.write(len);
			return total;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private static void writeBlock(OutputStream out, byte[] block, byte[] len) throws IOException {
		if (block == null || block.length == 0) return;
		ByteUtils.putInt(len, 0, block.length);
		out.write(len);
		out.write(block);
	}
}
