package archive;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IoTesterTest {
	@TempDir
	File tmp;

	@Test
	void writesAndReadsTheFileAndReportsBoth() throws Exception {
		File f = new File(tmp, "io.dat");
		String out = ToolRunner.capture(() -> IoTester.run(new String[] { "-size", "3000000", "-bsize", "65536", "-keep", f.getPath() }));
		assertTrue(out.startsWith("Write:\n  Length:           3000000 byte(s)"), out);
		assertTrue(out.contains("Read:\n  Length:           3000000 byte(s)"), out);
		assertTrue(out.matches("(?s).*Rate: +[0-9.]+ \\S+/s\n.*Rate: +[0-9.]+ \\S+/s\n"), out);
		assertTrue(f.length() == 3000000L);
	}
}
