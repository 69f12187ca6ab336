package archive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipStreamEntryTest {
	@TempDir
	File tmp;

	@Test
	void copyWithChecksumAndVerbose() throws Exception {
		byte[] data = new byte[100000];
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 13);
		File src = new File(tmp, "src.bin");
		Files.write(src.toPath(), data);
		File dst = new File(tmp, "dst.bin");
		CRC32 crc = new CRC32();
		crc.update(data);
		String out = ToolRunner.capture(() -> ZipStreamEntry.main(new String[] { "-checksum", "-v", "-bsize", "5000", "-count", "2", src.getPath(), dst.getPath() }));
		assertArrayEquals(data, Files.readAllBytes(dst.toPath()));
		String sum = "Check sum: " + Long.toHexString(crc.getValue()).toUpperCase();
		assertEquals(2, out.split(sum, -1).length - 1, out);
		assertTrue(out.contains("Note: specified buffer size 5000 byte(s) has been mapped to 4096 bytes."), out);
		assertTrue(out.contains("Length:           100000 byte(s)"), out);
		assertTrue(out.contains("Rate:"), out);
	}

	@Test
	void missingDestinationPrintsUsage() throws Exception {
		File src = new File(tmp, "src.bin");
		Files.write(src.toPath(), new byte[10]);
		ToolRunner.Result r = ToolRunner.java("archive.ZipStreamEntry", src.getPath());
		assertEquals(1, r.code);
		assertTrue(r.out.contains("copy"), r.out);
	}
}
