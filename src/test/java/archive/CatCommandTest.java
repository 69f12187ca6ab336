package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CatCommandTest {

	@Test
	void catAndXcatPrintAnAssetsContent() throws Exception {
		try (ExportStandIn s = new ExportStandIn()) {
			long text = s.create("/c", "hello.txt", "text/plain", "hello world");
			long xml = s.create("/c", "doc.xml", "text/xml", "<a><b k=\"v\">1</b><b>2</b></a>");

			s.run("cat " + text);
			assertEquals("hello world", s.output().trim());

			s.run("xcat " + xml);
			String shellText = s.output();
			assertTrue(shellText.contains(":b -k \"v\" \"1\""), shellText);
			assertTrue(shellText.contains(":b \"2\""), shellText);
		}
	}

	@Test
	void catOfAMissingAssetFails() throws Exception {
		try (ExportStandIn s = new ExportStandIn()) {
			Exception e = assertThrows(Exception.class, () -> s.run("cat 999"));
			assertTrue(String.valueOf(e.getMessage()).contains("999"), String.valueOf(e.getMessage()));
			// without arguments cat, xcat and peer give their usage
			for (String name : new String[] { "cat", "xcat", "peer" }) {
				e = assertThrows(Exception.class, () -> s.run(name));
				assertTrue(String.valueOf(e.getMessage()).contains("Invalid usage"), String.valueOf(e.getMessage()));
			}
		}
	}
}
