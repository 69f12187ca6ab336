package arc.encrypt;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import archive.ToolRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EncryptTest {
	@TempDir
	File tmp;

	@Test
	void encryptThenDecryptGivesTheOriginal() throws Exception {
		byte[] data = new byte[200001];
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
		File plain = new File(tmp, "plain.bin");
		Files.write(plain.toPath(), data);
		File enc = new File(tmp, "plain.enc");
		File dec = new File(tmp, "plain.dec");
		String out = ToolRunner.capture(() -> Encrypt.main(new String[] { "-encrypt", "-in", plain.getPath(), "-out", enc.getPath(), "-pass", "s3cret" }));
		assertTrue(out.startsWith("Encrypted 200001 byte(s)"), out);
		byte[] cipher = Files.readAllBytes(enc.toPath());
		assertFalse(Arrays.equals(Arrays.copyOfRange(cipher, cipher.length - 1000, cipher.length - 4),
				Arrays.copyOfRange(data, data.length - 996, data.length)));
		out = ToolRunner.capture(() -> Encrypt.main(new String[] { "-decrypt", "-in", enc.getPath(), "-out", dec.getPath(), "-pass", "s3cret" }));
		assertTrue(out.startsWith("Decrypted 200001 byte(s)"), out);
		assertArrayEquals(data, Files.readAllBytes(dec.toPath()));
	}

	@Test
	void wrongPasswordFails() throws Exception {
		File plain = new File(tmp, "p.txt");
		Files.write(plain.toPath(), "hello".getBytes());
		File enc = new File(tmp, "p.enc");
		Encrypt.encrypt(plain, enc, "right".getBytes());
		ToolRunner.Result r = ToolRunner.java("arc.encrypt.Encrypt", "-decrypt", "-in", enc.getPath(), "-out", new File(tmp, "p.dec").getPath(), "-pass", "wrong");
		assertEquals(1, r.code);
		assertTrue(r.err.contains("The password may be incorrect"), r.err);
		assertFalse(new File(tmp, "p.dec").exists());
	}

	@Test
	void missingPasswordPrintsUsage() throws Exception {
		File plain = new File(tmp, "p.txt");
		Files.write(plain.toPath(), "hello".getBytes());
		ToolRunner.Result r = ToolRunner.java("arc.encrypt.Encrypt", "-encrypt", "-in", plain.getPath(), "-out", new File(tmp, "x").getPath());
		assertEquals(1, r.code);
		assertTrue(r.out.startsWith("Either option 'pass' or 'passfile' is required"), r.out);
		assertTrue(r.out.contains("encrypt"), r.out);
	}
}
