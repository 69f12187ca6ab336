package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveEntry2DiffTest {
	@TempDir
	File tmp;

	private File file(String name, byte[] b) throws Exception {
		File f = new File(tmp, name);
		Files.write(f.toPath(), b);
		return f;
	}

	@Test
	void diffOffsetOfEqualDifferingAndPrefixFiles() throws Exception {
		byte[] a = new byte[100000];
		for (int i = 0; i < a.length; i++) a[i] = (byte) i;
		byte[] b = a.clone();
		b[77777] ^= 0x40;
		File fa = file("a", a);
		assertEquals(-1, ArchiveEntry2.diffOffset(fa, file("a2", a.clone())));
		assertEquals(77777, ArchiveEntry2.diffOffset(fa, file("b", b)));
		assertEquals(5, ArchiveEntry2.diffOffset(file("short", new byte[] { 0, 1, 2, 3, 4 }), fa));
		assertEquals(-1, ArchiveEntry2.diffOffset(file("e1", new byte[0]), file("e2", new byte[0])));
	}
}
