package archive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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
	void copyToAnHttpUrlPutsTheBytes() throws Exception {
		byte[] data = new byte[70000];
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
		File src = new File(tmp, "src.bin");
		Files.write(src.toPath(), data);
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", x -> {
			received.write(x.getRequestMethod().equals("PUT") ? x.getRequestBody().readAllBytes() : new byte[0]);
			x.sendResponseHeaders(201, -1);
			x.close();
		});
		http.start();
		try {
			ToolRunner.Result r = ToolRunner.java("archive.ZipStreamEntry", src.getPath(),
					"http://127.0.0.1:" + http.getAddress().getPort() + "/up/dst.bin");
			assertEquals(0, r.code, r.err);
		} finally {
			http.stop(0);
		}
		assertArrayEquals(data, received.toByteArray());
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
