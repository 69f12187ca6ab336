package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.shell.Shell;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CommandRegistryTest {

	@Test
	void defaultsRunInAShell() throws Exception {
		// the local commands need none of the server collaborators
		CommandRegistry registry = new CommandRegistry(null, null, null, null, null, null).registerDefaults();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Shell shell = new Shell(new PrintStream(out, true, "UTF-8"));
		shell.addCommands(registry.commands.asMap());

		assertEquals("h\u00e9llo [x]", shell.evalTcl("base64decode [base64encode \"h\u00e9llo \\[x\\]\"]"));
		Throwable t = assertThrows(Throwable.class, () -> shell.evalTcl("base64decode {not base64 at all!}"));
		assertTrue(t.getMessage().contains("Invalid Base64 text"), t.getMessage());
		assertEquals("a\\[b\\]", shell.evalTcl("tsafe {a[b]}"));
		assertEquals("&lt;a&amp;b&gt;", shell.evalTcl("xsafe {<a&b>}"));
		assertEquals("<result><a>1</a></result>", shell.evalTcl("xremove b [xnew :a 1 :b 2]"));
		assertEquals("1", shell.evalTcl("xexists a [xnew :a 1]"));
		shell.evalTcl("help");
		String help = new String(out.toByteArray(), StandardCharsets.UTF_8);
		for (String name : new String[] { "xnew", "xslt", "source", "test", "fail", "try", "exec", "cd", "ls", "import", "download", "identity-list", "trust-server", "version" }) {
			assertTrue(help.contains(name), name + " in " + help);
		}
	}
}
