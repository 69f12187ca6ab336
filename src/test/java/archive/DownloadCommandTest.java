package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadCommandTest {

	@TempDir
	Path dir;

	static String read(Path p) throws Exception {
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}

	static void tree(ExportStandIn s) throws Exception {
		s.create("/dl", "a.txt", "text/plain", "alpha");
		s.create("/dl", "b.txt", "text/plain", "beta");
		s.create("/dl/s", "c.txt", "text/plain", "gamma");
		s.create("/dl/s/t", "d.dat", "application/octet-stream", "delta");
		s.create("/dl/s/t", "a.txt", "text/plain", "second a");
	}

	@Test
	void downloadsANamespaceWithItsSubNamespacesAndMetadata() throws Exception {
		try (ExportStandIn s = new ExportStandIn()) {
			tree(s);
			assertEquals("5", s.run("download -meta /dl {" + dir + "}"));
			assertEquals("alpha", read(dir.resolve("a.txt")));
			// only the owner may write what was downloaded
			assertFalse(Files.getPosixFilePermissions(dir.resolve("a.txt")).contains(PosixFilePermission.OTHERS_WRITE));
			assertEquals("beta", read(dir.resolve("b.txt")));
			assertEquals("gamma", read(dir.resolve("c.txt")));
			assertEquals("delta", read(dir.resolve("d.dat")));
			// the second a.txt is renamed, as the default construct's collision policy says
			assertEquals("second a", read(dir.resolve("a_1.txt")));
			String meta = read(dir.resolve("c.txt.meta.xml"));
			assertTrue(meta.contains("<name>c.txt</name>"), meta);
			assertTrue(meta.contains("<namespace>/dl/s</namespace>"), meta);
		}
	}

	@Test
	void sameNamedAssetsDownloadedWithSeveralThreadsKeepOneFileEach() throws Exception {
		try (ExportStandIn s = new ExportStandIn()) {
			for (int i = 0; i < 60; i++) {
				s.create("/r/n" + i, "same.txt", "text/plain", "content " + i);
			}
			for (int run = 0; run < 5; run++) {
				Path out = dir.resolve("out" + run);
				assertEquals("60", s.run("download -nbt 8 /r {" + out + "}"));
				assertEquals(60, out.toFile().list().length);
			}
		}
	}

	@Test
	void metadataTakesTheNameTheContentGot() throws Exception {
		try (ExportStandIn s = new ExportStandIn()) {
			s.create("/m", "a.txt", "text/plain", "new");
			Files.write(dir.resolve("a.txt"), "old".getBytes(StandardCharsets.UTF_8));
			s.run("download -meta /m {" + dir + "}");
			assertEquals("new", read(dir.resolve("a_1.txt")));
			assertTrue(read(dir.resolve("a_1.txt.meta.xml")).contains("<name>a.txt</name>"));
			assertFalse(Files.exists(dir.resolve("a.txt.meta.xml")));
		}
	}

	@Test
	void downloadFollowsAnExportProfile() throws Exception {
		try (ExportStandIn s = new ExportStandIn()) {
			tree(s);
			Path profile = dir.resolve("texts.profile");
			Files.write(profile, String.join("\n",
					"# text assets only, named by id, one folder per namespace",
					"profile texts \"Text files\"",
					"construct data {",
					"    match .*\\.dat",
					"    transform nosuch     # a transform the server does not offer: skipped",
					"}",
					"construct texts {",
					"    transform stamp",
					"    match .*\\.txt",
					"    subdirs 1",
					"    name asset $@id",
					"    separator -",
					"}").getBytes(StandardCharsets.UTF_8));
			Path out = dir.resolve("out");
			assertEquals("4", s.run("download -profile {" + profile + "} /dl {" + out + "}"));
			assertEquals("alpha", read(out.resolve("dl/asset-1.txt")));
			assertEquals("beta", read(out.resolve("dl/asset-2.txt")));
			assertEquals("gamma", read(out.resolve("s/asset-3.txt")));
			assertEquals("second a", read(out.resolve("t/asset-5.txt")));
			assertFalse(Files.exists(out.resolve("t/asset-4.dat")));
			assertFalse(Files.exists(out.resolve("t/d.dat")));
		}
	}

	@Test
	void archiveContentIsUnpackedWhenTheProfileSaysSo() throws Exception {
		ArchiveInitializer.registerArchives();
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("docs/readme.txt"));
			z.write("inside".getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
		}
		try (ExportStandIn s = new ExportStandIn()) {
			s.create("/z", "pack.zip", "application/zip", zip.toByteArray());
			s.create("/z", "plain.zip", "application/zip", zip.toByteArray());
			Path profile = dir.resolve("unpack.profile");
			Files.write(profile, String.join("\n",
					"construct {", "    match pack\\.zip", "    unpack true", "}",
					"construct {", "}").getBytes(StandardCharsets.UTF_8));
			Path out = dir.resolve("out");
			assertEquals("2", s.run("download -profile {" + profile + "} /z {" + out + "}"));
			assertEquals("inside", read(out.resolve("docs/readme.txt")));
			assertFalse(Files.exists(out.resolve("pack.zip")));
			assertTrue(Files.exists(out.resolve("plain.zip")));
		}
	}

	@Test
	void aTransformProfileChangesTheDownloadedMetadata() throws Exception {
		try (ExportStandIn s = new ExportStandIn()) {
			s.create("/tr", "a.txt", "text/plain", "alpha");
			Path profile = dir.resolve("stamp.profile");
			Files.write(profile, String.join("\n", "construct {", "    transform stamp", "    meta true", "}")
					.getBytes(StandardCharsets.UTF_8));
			Path out = dir.resolve("out");
			assertEquals("1", s.run("download -profile {" + profile + "} /tr {" + out + "}"));
			String meta = read(out.resolve("a.txt.meta.xml"));
			assertTrue(meta.contains("<stamp>transformed</stamp>"), meta);
		}
	}

	@Test
	void downloadsANamespaceWithAQuoteInItsName() throws Exception {
		try (ExportStandIn s = new ExportStandIn()) {
			s.create("/o'neil", "a.txt", "text/plain", "alpha");
			assertEquals("1", s.run("download /o'neil {" + dir + "}"));
			assertEquals("alpha", read(dir.resolve("a.txt")));
		}
	}

	@Test
	void downloadOfAMissingNamespaceFails() throws Exception {
		try (ExportStandIn s = new ExportStandIn()) {
			assertThrows(Exception.class, () -> s.run("download /nosuch {" + dir + "}"));
		}
	}
}
