package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VfsTest {

	@Test
	void mknsCdLsPwdCwdOverANamespaceTree() throws Exception {
		try (ExportStandIn s = new ExportStandIn()) {
			assertEquals("/vt/a/b", s.run("mkns vt/a/b"));
			s.run("mkns /vt/c");
			long id = s.create("/vt", "f.txt", "text/plain", "x");

			assertEquals("/vt", s.run("cd /vt"));
			s.output();
			assertEquals("a c f.txt", s.run("ls"));
			String listing = s.output();
			assertTrue(listing.contains("namespace a"), listing);
			assertTrue(listing.contains("asset " + id + " f.txt"), listing);
			assertEquals("a c", s.run("ls -n"));
			assertEquals("f.txt", s.run("ls -a"));

			assertEquals("/vt/a/b", s.run("cd a/b"));
			assertEquals("/vt/a/b", s.run("cwd"));
			assertEquals("/vt", s.run("cd ../.."));
			assertEquals("/vt", s.run("pwd"));
			assertEquals("b", s.run("ls -n a"));

			// a namespace that does not exist is refused and the current one is kept
			Exception e = assertThrows(Exception.class, () -> s.run("cd nosuch"));
			assertTrue(String.valueOf(e.getMessage()).contains("does not exist"), String.valueOf(e.getMessage()));
			assertEquals("/vt", s.run("cwd"));

			// the collection is set only when the server confirms the asset exists
			assertEquals("f.txt", s.run("ccd f.txt"));
			assertEquals("/vt/f.txt", s.run("pwd"));
			assertThrows(Exception.class, () -> s.run("ccd /nosuch"));
			assertEquals("/vt/f.txt", s.run("pwd"));
		}
	}
}
