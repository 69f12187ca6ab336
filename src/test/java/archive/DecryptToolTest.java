package archive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.encrypt.Encrypt;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DecryptToolTest {
	@TempDir
	File tmp;

	private File tree() throws Exception {
		File src = new File(tmp, "src");
		new File(src, "d").mkdirs();
		Files.write(new File(tmp, "a.txt").toPath(), "alpha".getBytes());
		Files.write(new File(tmp, "b.txt").toPath(), "bravo bravo".getBytes());
		Encrypt.encrypt(new File(tmp, "a.txt"), new File(src, "a.enc"), "pw".getBytes());
		Encrypt.encrypt(new File(tmp, "b.txt"), new File(src, "d/b.enc"), "pw".getBytes());
		Files.write(new File(src, "plain.txt").toPath(), "not encrypted at all, long enough for a header.........".getBytes());
		return src;
	}

	@Test
	void checkReportsEachFile() throws Exception {
		File src = tree();
		String out = ToolRunner.capture(() -> DecryptTool.main(new String[] { "-check", "-src", src.getPath() }));
		assertEquals(2, out.split("Encrypted: yes", -1).length - 1, out);
		assertEquals(1, out.split("Encrypted: no", -1).length - 1, out);
		assertTrue(out.contains("CipherID:  1"), out);
	}

	@Test
	void decryptMirrorsTheTreeAndCountsFailures() throws Exception {
		File src = tree();
		File dst = new File(tmp, "dst");
		String pass = Base64.encode("pw".getBytes(), false);
		String out = ToolRunner.capture(() -> DecryptTool.main(new String[] { "-decrypt", "-src", src.getPath(), "-dst", dst.getPath(), "-pass", pass }));
		assertEquals("alpha", new String(Files.readAllBytes(new File(dst, "a.enc").toPath())));
		assertArrayEquals("bravo bravo".getBytes(), Files.readAllBytes(new File(dst, "d/b.enc").toPath()));
		assertTrue(out.contains("Decryption failed"), out);
		assertTrue(out.contains("Total failed:       1"), out);
	}

	@Test
	void wrongPasswordIsReported() throws Exception {
		File src = tree();
		File f = new File(src, "a.enc");
		File dst = new File(tmp, "a.out");
		String pass = Base64.encode("nope".getBytes(), false);
		String out = ToolRunner.capture(() -> DecryptTool.main(new String[] { "-decrypt", "-src", f.getPath(), "-dst", dst.getPath(), "-pass", pass }));
		assertTrue(out.contains("Password supplied may be incorrect"), out);
		assertTrue(!dst.exists());
	}

	@Test
	void decryptWithoutPasswordPrintsUsage() throws Exception {
		File src = tree();
		ToolRunner.Result r = ToolRunner.java("archive.DecryptTool", "-decrypt", "-src", src.getPath());
		assertEquals(1, r.code);
		assertTrue(r.out.startsWith("Option decrypt requires the use of either option 'pass' or 'passfile'"), r.out);
		assertTrue(r.out.contains("pencrypt"), r.out);
	}
}
