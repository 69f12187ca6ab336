package arc.archive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import archive.ContentEntry;
import archive.ArchiveInitializer;
import archive.ArchiveStream;
import archive.ByteSource;
import archive.CycleContext;
import archive.EntryWriter;
import archive.RandomAccessBuffer;
import archive.SlashSeparatedName;
import archive.EntrySource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArchiveRegistryTest {
	@TempDir
	File tmp;

	static final String[] NAMES = { "a.txt", "dir/b.bin", "dir/sub/c.txt" };

	static byte[] content(int i) {
		byte[] b = new byte[i == 1 ? 200000 : 10 + i];
		for (int j = 0; j < b.length; j++) b[j] = (byte) (j * 7 + i);
		return b;
	}

	@BeforeAll
	static void register() {
		ArchiveInitializer.registerArchives();
	}

	static byte[] readAll(ByteSource in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[777];
		int n;
		while ((n = in.read(buf, 0, buf.length)) != -1) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private File source(int i) throws IOException {
		File f = new File(tmp, "src" + i);
		Files.write(f.toPath(), content(i));
		return f;
	}

	private void checkAll(ArchiveStream s) throws IOException {
		for (int i = 0; i < NAMES.length; i++) {
			EntrySource e = s.getNextEntry(false);
			assertNotNull(e, "entry " + i);
			assertEquals(NAMES[i], e.getLabel());
			// a zip stream knows an entry's length only once its data has been read
			if (e.getLength() != -1) assertEquals(content(i).length, e.getLength());
			assertArrayEquals(content(i), readAll(e.openStream()));
		}
		assertNull(s.getNextEntry(false));
		s.close();
	}

	@Test
	void ownFormatIndexedAndCompressedRoundTrip() throws Exception {
		File aar = new File(tmp, "t.aar");
		RandomAccessBuffer w = new RandomAccessBuffer(aar, 4096);
		for (int i = 0; i < NAMES.length; i++) {
			try (CycleContext in = new CycleContext(source(i))) {
				w.write("c" + i, NAMES[i], in);
			}
		}
		w.reset();
		checkAll(ArchiveRegistry.open(aar, new SlashSeparatedName("application/arc-archive")));
		// random access through the index
		ArchiveStream s = ArchiveRegistry.open(aar, new SlashSeparatedName("application/arc-archive"));
		EntrySource e = s.getEntry(2);
		assertEquals(NAMES[2], e.getLabel());
		assertEquals("c2", e.getTitle());
		assertArrayEquals(content(2), readAll(e.openStream()));
		assertEquals(NAMES[0], s.getEntry(0).getLabel());
		assertNull(s.getEntry(3));
		s.close();
	}

	@Test
	void sequentialWriterSkipsUnreadContent() throws Exception {
		File aar = new File(tmp, "s.aar");
		try (OutputStream out = new FileOutputStream(aar)) {
			EntryWriter w = new EntryWriter(out, 0, null, true);
			for (int i = 0; i < NAMES.length; i++) {
				try (CycleContext in = new CycleContext(source(i))) {
					w.write(null, NAMES[i], in);
				}
			}
			w.reset();
		}
		ArchiveStream s = ArchiveRegistry.open(new CycleContext(aar), "aar");
		List<String> names = new ArrayList<String>();
		EntrySource e;
		while ((e = s.getNextEntry(false)) != null) names.add(e.getLabel());
		assertEquals(List.of(NAMES), names);
		s.close();
		checkAll(ArchiveRegistry.open(new CycleContext(aar), "application/arc-archive"));
	}

	@Test
	void emptyArchiveIsReadable() throws Exception {
		File aar = new File(tmp, "e.aar");
		new RandomAccessBuffer(aar, 0).reset();
		ArchiveStream s = ArchiveRegistry.open(aar, new SlashSeparatedName("application/arc-archive"));
		assertNull(s.getNextEntry(false));
		s.close();
	}

	@Test
	void corruptEntryDataFailsTheCrc() throws Exception {
		File aar = new File(tmp, "c.aar");
		RandomAccessBuffer w = new RandomAccessBuffer(aar, 0);
		try (CycleContext in = new CycleContext(source(0))) {
			w.write(null, NAMES[0], in);
		}
		w.reset();
		byte[] b = Files.readAllBytes(aar.toPath());
		int at = indexOf(b, NAMES[0].getBytes(StandardCharsets.UTF_8)) + NAMES[0].length() + 4 + 1 + 8;
		b[at] ^= 1;
		Files.write(aar.toPath(), b);
		ArchiveStream s = ArchiveRegistry.open(aar, new SlashSeparatedName("application/arc-archive"));
		readAll(s.getNextEntry(false).openStream());
		Exception ex = assertThrows(Exception.class, () -> s.getNextEntry(false));
		assertTrue(ex.getMessage().contains("invalid CRC"), ex.getMessage());
	}

	private static int indexOf(byte[] b, byte[] p) {
		outer: for (int i = 0; i + p.length <= b.length; i++) {
			for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
			return i;
		}
		return -1;
	}

	private File zip(String name, String... entries) throws IOException {
		File f = new File(tmp, name);
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			for (int i = 0; i < entries.length; i++) {
				z.putNextEntry(new ZipEntry(entries[i]));
				if (!entries[i].endsWith("/")) z.write(content(i));
				z.closeEntry();
			}
		}
		return f;
	}

	@Test
	void extractRefusesPathsOutsideTheDirectoryAndExistingFiles() throws Exception {
		File dir = new File(tmp, "x");
		dir.mkdirs();
		File evil = zip("evil.zip", "../evil.txt");
		assertThrows(Exception.class, () -> ContentEntry.extract(ArchiveRegistry.open(new CycleContext(evil), "zip"), dir, true, false, false, null, true));
		assertTrue(!new File(tmp, "evil.txt").exists());
		File ok = zip("ok.zip", "a.txt");
		ContentEntry.extract(ArchiveRegistry.open(new CycleContext(ok), "zip"), dir, true, false, false, null, true);
		assertThrows(Exception.class, () -> ContentEntry.extract(ArchiveRegistry.open(new CycleContext(ok), "zip"), dir, true, false, false, null, true));
		assertEquals(1, ContentEntry.extract(ArchiveRegistry.open(new CycleContext(ok), "zip"), dir, true, false, true, null, true));
	}

	private static void tarEntry(OutputStream out, String name, byte[] data, char type) throws IOException {
		byte[] h = new byte[512];
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(n, 0, h, 0, n.length);
		byte[] size = String.format("%011o", data.length).getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(size, 0, h, 124, size.length);
		h[156] = (byte) type;
		System.arraycopy("ustar".getBytes(StandardCharsets.US_ASCII), 0, h, 257, 5);
		out.write(h);
		out.write(data);
		out.write(new byte[(512 - data.length % 512) % 512]);
	}

	@Test
	void gzippedTarThroughTheRegistry() throws Exception {
		File f = new File(tmp, "t.tar.gz");
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(f))) {
			tarEntry(out, "././@LongLink", (NAMES[0] + "\0").getBytes(StandardCharsets.UTF_8), 'L');
			tarEntry(out, "short", content(0), '0');
			tarEntry(out, "dir", new byte[0], '5');
			tarEntry(out, "link", new byte[0], '2');
			tarEntry(out, NAMES[1], content(1), '0');
			tarEntry(out, NAMES[2], content(2), '0');
			out.write(new byte[1024]);
		}
		ArchiveStream s = ArchiveRegistry.open(f, new SlashSeparatedName(ArchiveRegistry.forExtension("tar.gz").getNames()[0]));
		EntrySource first = s.getNextEntry(false);
		assertEquals(NAMES[0], first.getLabel());
		assertArrayEquals(content(0), readAll(first.openStream()));
		assertEquals("dir/", s.getNextEntry(false).getLabel());
		// the remaining entries are checked without the directory; the link is skipped
		for (int i = 1; i < NAMES.length; i++) {
			EntrySource e = s.getNextEntry(true);
			assertEquals(NAMES[i], e.getLabel());
			assertArrayEquals(content(i), readAll(e.openStream()));
		}
		assertNull(s.getNextEntry(false));
		s.close();
	}

	@Test
	void unknownTypesAreRejected() throws Exception {
		assertNull(ArchiveRegistry.forExtension("rar"));
		assertTrue(!ArchiveRegistry.supports("application/x-rar"));
		File f = source(0);
		assertThrows(IOException.class, () -> ArchiveRegistry.open(new CycleContext(f), "application/x-rar"));
	}
}
