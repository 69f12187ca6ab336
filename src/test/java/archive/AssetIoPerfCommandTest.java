package archive;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AssetIoPerfCommandTest {

	@Test
	void writesThenReadsAndPrintsBothResults() throws Exception {
		try (ExportStandIn s = new ExportStandIn()) {
			s.run("asset-io-perf -mode write+read -nb 2 -nbt 2 /perf 1KB");
			String out = s.output();
			assertTrue(out.contains("Write Results:"), out);
			assertTrue(out.contains("Read Results:"), out);
			// 2 assets per thread, 2 threads, 1KB (1000 bytes) each, all read back
			assertTrue(out.contains("Total bytes:        4000"), out);
			s.run("asset-io-perf -reset -mode read /perf 1KB");
			assertTrue(s.output().contains("no assets"));
		}
	}
}
