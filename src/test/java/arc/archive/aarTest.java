package arc.archive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import archive.ToolRunner;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class aarTest {
	@TempDir
	File tmp;

	@Test
	void createListAndExtract() throws Exception {
		File src = new File(tmp, "data");
		new File(src, "sub").mkdirs();
		new File(src, "empty").mkdirs();
		Files.write(new File(src, "one.txt").toPath(), "first file".getBytes());
		byte[] big = new byte[300000];
		for (int i = 0; i < big.length; i++) big[i] = (byte) (i % 251);
		Files.write(new File(src, "sub/two.bin").toPath(), big);
		File archive = new File(tmp, "data.aar");
		String created = ToolRunner.capture(() -> aar.main(new String[] { "-create", "-compress", archive.getPath(), src.getPath() }));
		assertTrue(created.contains("with 3 entry(s)"), created);

		String list = ToolRunner.capture(() -> aar.main(new String[] { "-list", archive.getPath() }));
		String[] lines = list.trim().split("\n");
		assertEquals(4, lines.length, list);
		assertTrue(list.contains("data/one.txt"), list);
		assertTrue(list.contains("data/sub/two.bin"), list);
		assertTrue(list.contains(" 493E0 ") && list.contains(" 300000 "), list);
		assertTrue(lines[3].startsWith("Total: 3 entry(s), 300010 byte(s)"), list);

		File out = new File(tmp, "out");
		String extracted = ToolRunner.capture(() -> aar.main(new String[] { "-extract", archive.getPath(), out.getPath() }));
		assertTrue(extracted.startsWith("Extracted 2 file(s)"), extracted);
		assertArrayEquals(big, Files.readAllBytes(new File(out, "data/sub/two.bin").toPath()));
		assertEquals("first file", new String(Files.readAllBytes(new File(out, "data/one.txt").toPath())));
		assertTrue(new File(out, "data/empty").isDirectory());
	}

	@Test
	void listsEveryEntryOfAZip() throws Exception {
		File zip = new File(tmp, "t.zip");
		try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
			for (String n : new String[] { "d/", "d/x.txt", "y.txt" }) {
				z.putNextEntry(new java.util.zip.ZipEntry(n));
				if (!n.endsWith("/")) z.write(n.getBytes());
				z.closeEntry();
			}
		}
		String list = ToolRunner.capture(() -> aar.main(new String[] { "-list", zip.getPath() }));
		String[] lines = list.trim().split("\n");
		assertEquals(4, lines.length, list);
		assertTrue(lines[0].startsWith("0 ") && lines[0].endsWith(" d/"), list);
		assertTrue(lines[1].startsWith("1 ") && lines[1].endsWith(" d/x.txt"), list);
		assertTrue(lines[2].startsWith("2 ") && lines[2].endsWith(" y.txt"), list);
	}

	@Test
	void listsTheRealSizesOfAJar() throws Exception {
		File jar = new File(tmp, "x.jar");
		try (java.util.jar.JarOutputStream j = new java.util.jar.JarOutputStream(new java.io.FileOutputStream(jar))) {
			j.putNextEntry(new java.util.zip.ZipEntry("a.txt"));
			j.write("hello jar".getBytes());
			j.putNextEntry(new java.util.zip.ZipEntry("d/b.bin"));
			j.write(new byte[5000]);
		}
		String list = ToolRunner.capture(() -> aar.main(new String[] { "-list", jar.getPath() }));
		assertTrue(list.contains(" 9 ") && list.contains(" 5000 "), list);
		assertTrue(list.contains("Total: 2 entry(s), 5009 byte(s)"), list);
	}

	@Test
	void missingArgumentsPrintUsageAndExit1() throws Exception {
		ToolRunner.Result r = ToolRunner.java("arc.archive.aar", "-list");
		assertEquals(1, r.code);
		assertTrue(r.err.startsWith("Usage: aar -list <archive>"), r.err);
		r = ToolRunner.java("arc.archive.aar", "-list", new File(tmp, "nothing.aar").getPath());
		assertEquals(1, r.code);
		assertTrue(r.err.contains("File not found"), r.err);
	}
}
