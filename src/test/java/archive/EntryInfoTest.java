package archive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EntryInfoTest {
	@TempDir
	File tmp;

	@Test
	void splitAtPatternThenJoinGivesTheOriginal() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write("--BOUNDARY head".getBytes());
		for (int i = 0; i < 3; i++) {
			b.write("--BOUNDARY".getBytes());
			byte[] body = new byte[70000 + i];
			for (int j = 0; j < body.length; j++) body[j] = (byte) ('a' + (j % 26));
			b.write(body);
		}
		b.write("--BOUND tail".getBytes());
		byte[] data = b.toByteArray();
		File src = new File(tmp, "file.bin");
		Files.write(src.toPath(), data);
		File parts = new File(tmp, "parts");
		String out = ToolRunner.capture(() -> EntryInfo.run(new String[] { "-split", src.getPath(), "-pattern", "--BOUNDARY", "-dir", parts.getPath() }));
		assertTrue(out.contains("Split into 4 piece(s)"), out);
		assertEquals("--BOUNDARY head", new String(Files.readAllBytes(new File(parts, "file.bin.000").toPath()), StandardCharsets.UTF_8));
		assertTrue(new String(Files.readAllBytes(new File(parts, "file.bin.003").toPath()), StandardCharsets.UTF_8).endsWith("--BOUND tail"));
		File joined = new File(tmp, "joined.bin");
		String[] args = new String[6];
		args[0] = "-join";
		args[1] = joined.getPath();
		for (int i = 0; i < 4; i++) args[2 + i] = new File(parts, "file.bin.00" + i).getPath();
		out = ToolRunner.capture(() -> EntryInfo.run(args));
		assertTrue(out.startsWith("Joined 4 piece(s), " + data.length + " byte(s)"), out);
		assertArrayEquals(data, Files.readAllBytes(joined.toPath()));
	}

	@Test
	void splitFindsAPatternWithNonAsciiBytes() throws Exception {
		File src = new File(tmp, "text.txt");
		Files.write(src.toPath(), "one \u00a7 two \u00a7 three".getBytes(StandardCharsets.UTF_8));
		assertEquals(List.of(4L, 11L), EntryInfo.boundaries(src, "\u00a7".getBytes(StandardCharsets.UTF_8)));
	}
}
