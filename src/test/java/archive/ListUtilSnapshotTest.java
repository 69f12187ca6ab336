package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListUtilSnapshotTest {
	@TempDir
	File tmp;

	@Test
	void snapshotListsEachTreeWithTotals() throws Exception {
		File root = new File(tmp, "root");
		new File(root, "d/e").mkdirs();
		Files.write(new File(root, "a.txt").toPath(), "12345".getBytes());
		Files.write(new File(root, "d/b.txt").toPath(), "123".getBytes());
		File out = new File(tmp, "snap.txt");
		ListUtil.run(new String[] { "-o", out.getPath(), root.getPath() });
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("# snapshot " + root.getAbsolutePath(), lines.get(0));
		assertEquals("F\t5\t" + new File(root, "a.txt").lastModified() + "\ta.txt", lines.get(1));
		assertEquals("D\t-\t" + new File(root, "d").lastModified() + "\td/", lines.get(2));
		assertEquals("F\t3\t" + new File(root, "d/b.txt").lastModified() + "\td/b.txt", lines.get(3));
		assertEquals("D\t-\t" + new File(root, "d/e").lastModified() + "\td/e/", lines.get(4));
		assertEquals("# total 2 file(s), 2 directory(s), 8 byte(s)", lines.get(5));
	}
}
