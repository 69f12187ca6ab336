package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContentEntryDiffTest {
	@TempDir
	File tmp;

	private File file(String name, byte[] b) throws Exception {
		File f = new File(tmp, name);
		Files.write(f.toPath(), b);
		return f;
	}

	@Test
	void diffOffsetOfPrefixAndEmptyFiles() throws Exception {
		byte[] a = new byte[100000];
		for (int i = 0; i < a.length; i++) a[i] = (byte) i;
		File fa = file("a", a);
		assertEquals(5, ContentEntry.diffOffset(file("short", new byte[] { 0, 1, 2, 3, 4 }), fa));
		assertEquals(-1, ContentEntry.diffOffset(file("e1", new byte[0]), file("e2", new byte[0])));
	}

	@Test
	void diffAppPrintsTheOffsetOrNothing() throws Exception {
		File a = file("x", "same start, then A".getBytes());
		File b = file("y", "same start, then B".getBytes());
		ToolRunner.Result r = ToolRunner.java("arc.mf.aterm.AppSelector", "--app", "diff", a.getPath(), b.getPath());
		assertEquals(0, r.code, r.err);
		assertEquals("Files differ at offset: 17", r.out.trim());
		r = ToolRunner.java("arc.mf.aterm.AppSelector", "--app", "diff", a.getPath(), a.getPath());
		assertEquals(0, r.code, r.err);
		assertEquals("", r.out.trim());
		r = ToolRunner.java("arc.mf.aterm.AppSelector", "--app", "diff", a.getPath());
		assertEquals(1, r.code);
		assertEquals("Usage: arc.diff.OctetDiff < file a> < file b>", r.err.trim());
	}
}
