package arc.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import archive.CommandSet;
import archive.CycleContext;
import archive.HelpCommand;
import archive.ExportCommand;
import archive.SourceCommand;
import archive.TryCommand;
import archive.VarSubCommand;
import archive.XsltCommand;
import archive.XCountCommand;
import archive.XNewCommand;
import archive.XSetCommand;
import archive.XToShellCommand;
import archive.XValueCommand;
import archive.XValuesCommand;
import archive.XWriteCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShellTest {

	@TempDir
	Path dir;

	static Shell shell() {
		return shell(new PrintStream(new ByteArrayOutputStream(), true));
	}

	static Shell shell(PrintStream out) {
		Shell shell = new Shell(out);
		shell.addCommand("xnew", new XNewCommand());
		shell.addCommand("xvalue", new XValueCommand());
		shell.addCommand("xvalues", new XValuesCommand());
		shell.addCommand("xcount", new XCountCommand());
		shell.addCommand("xset", new XSetCommand());
		shell.addCommand("xtoshell", new XToShellCommand());
		shell.addCommand("export", new ExportCommand());
		shell.addCommand("source", new SourceCommand());
		shell.addCommand("try", new TryCommand());
		shell.addCommand("varsub", new VarSubCommand());
		shell.addCommand("xslt", new XsltCommand());
		shell.addCommand("exec", new ExecCmd());
		return shell;
	}

	File write(String name, String text) throws Exception {
		Path p = dir.resolve(name);
		Files.write(p, text.getBytes(StandardCharsets.UTF_8));
		return p.toFile();
	}

	@Test
	void sourceRunsScriptWithProcsLoopsAndXmlCommands() throws Exception {
		File script = write("doc.tcl", String.join("\n",
				"proc total {doc} {",
				"    set sum 0",
				"    foreach v [xvalues a/b $doc] { incr sum $v }",
				"    return $sum",
				"}",
				"set doc [xnew :a < :b 1 :b 2 :b 3 > :c -k x \"hello world\"]",
				"if {[xcount a/b $doc] == 3} { set n three } else { set n other }",
				"set doc [xset c/@k y $doc]",
				"export result \"$n [total $doc] [xvalue c/@k $doc] [xvalue c $doc]\"",
				"set shellText [xtoshell $doc]",
				"export again [xvalue c [xnew $shellText]]",
				"set last done"));
		Shell shell = shell();

		assertEquals("done", shell.evalTcl("source {" + script.getPath() + "}"));
		assertEquals("three 6 y hello world", shell.getVariable("result"));
		assertEquals("hello world", shell.getVariable("again"));
		// the script's own variables are gone, its proc stays
		assertFalse(shell.variableExists("doc"));
		assertFalse(shell.variableExists("last"));
		assertEquals("3", shell.evalTcl("total [xnew :a < :b 1 :b 2 >]"));
	}

	@Test
	void xnewReadsALineEndingInASpace() throws Exception {
		Shell shell = shell();
		shell.setVariable("text", ":a x \n:b y");
		assertEquals("x y", shell.evalTcl("set doc [xnew $text]; list [xvalue a $doc] [xvalue b $doc]"));
	}

	@Test
	void evaluateRollsBackVariablesButKeepsExported() throws Exception {
		Shell shell = shell();
		shell.setVariable("keep", "1");
		shell.evalTcl("array set arr {a 1}");
		File script = write("vars.tcl", String.join("\n",
				"set keep 2",
				"set fresh 3",
				"append keep x",
				"set arr(a) 9",
				"set arr(b) 8",
				"unset arr(a)",
				"proc setGlobal {} { global g; set g 5 }",
				"setGlobal",
				"foreach i {1 2} { lappend list $i }",
				"export out 4",
				"set out 5"));

		try (CycleContext src = new CycleContext(script)) {
			shell.evaluate(script.getPath(), src, true, null);
		}

		assertEquals("1", shell.getVariable("keep"));
		assertFalse(shell.variableExists("fresh"));
		assertFalse(shell.variableExists("g"));
		assertFalse(shell.variableExists("i"));
		assertFalse(shell.variableExists("list"));
		assertEquals("a 1", shell.evalTcl("array get arr"));
		assertEquals("4", shell.getVariable("out"));

		// without rollback the script's values stay
		try (CycleContext src = new CycleContext(script)) {
			shell.evaluate(script.getPath(), src, false, null);
		}
		assertEquals("2x", shell.getVariable("keep"));
	}

	@Test
	void tclErrorNamesTheScriptFile() throws Exception {
		File script = write("bad.tcl", "set a 1\nnoSuchCommand x\n");
		File outer = write("outer.tcl", "source {" + script.getPath() + "}\n");
		Shell shell = shell();
		Throwable t = assertThrows(Throwable.class, () -> shell.evalTcl("source {" + outer.getPath() + "}"));
		assertTrue(t instanceof Shell.ExScriptExecute, t.toString());
		assertTrue(t.getMessage().startsWith("executing script: " + outer.getAbsolutePath() + " -> " + script.getAbsolutePath() + ": "), t.getMessage());
		assertTrue(t.getMessage().contains("noSuchCommand"), t.getMessage());
		assertFalse(shell.variableExists("a"));
	}

	@Test
	void failingCommandGivesItsUsageError() throws Exception {
		Shell shell = shell();
		Throwable t = assertThrows(Throwable.class, () -> shell.evalTcl("xcount onlyOneArgument"));
		assertTrue(t.getMessage().contains("Expected xcount <path> <doc>"), t.getMessage());

		// inside a script the failure is reported with the file
		File script = write("cmd.tcl", "xvalue a");
		t = assertThrows(Shell.ExScriptExecute.class, () -> shell.evalTcl("source {" + script.getPath() + "}"));
		assertTrue(t.getMessage().contains(script.getAbsolutePath()) && t.getMessage().contains("Expected xvalue <path> <doc>"), t.getMessage());

		// a Tcl error in a line
		t = assertThrows(Shell.ExExecute.class, () -> shell.evalTcl("expr {1 +}"));
		assertTrue(t.getMessage().contains("[tcl stack]"), t.getMessage());
		assertTrue(shell.interp.errorInfo.contains("expr {1 +}"), shell.interp.errorInfo);

		// Tcl's catch gets the message, also through the shell's try
		assertTrue(shell.evalTcl("catch {xvalue a} m; set m").contains("Expected xvalue <path> <doc>"));
		assertTrue(shell.evalTcl("catch {try {error inner} finally {set f 1}} m; set m").startsWith("inner"));
	}

	@Test
	void tryRunsItsHandlerOnFailure() throws Exception {
		Shell shell = shell();
		assertEquals("caught", shell.evalTcl("try { xvalue a } catch msg { set m $msg; set r caught } finally { set f 1 }"));
		assertTrue(shell.getVariable("m").contains("Expected xvalue"));
		assertEquals("1", shell.getVariable("f"));
		assertEquals("ok", shell.evalTcl("try { set r ok } catch msg { set r handler }"));
		Throwable t = assertThrows(Throwable.class, () -> shell.evalTcl("try { xvalue a } catch msg"));
		assertTrue(t.getMessage().contains("Expected 'try <script>"), t.getMessage());
	}

	@Test
	void varsubXsltAndExec() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Shell shell = shell(new PrintStream(out, true));
		shell.setVariable("who", "shell");
		assertEquals("Hello World and shell! yes",
				shell.evalTcl("varsub -name=World {Hello <!--#mf:variable name --> and <!--#mf:variable who -->!"
						+ "<!--#mf:ifdef nope --> no<!--#mf:endif nope --><!--#mf:ifndef nope --> yes<!--#mf:endif nope -->}"));
		assertThrows(Exception.class, () -> shell.evalTcl("varsub {<!--#mf:variable missing -->}"));

		String xsl = "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:output method='text'/><xsl:param name='p'/>"
				+ "<xsl:template match='/'><xsl:value-of select='concat($p, count(//b))'/></xsl:template></xsl:stylesheet>";
		shell.setVariable("xsl", xsl);
		assertEquals("n=2", shell.evalTcl("xslt -p=n= $xsl {<a><b/><b/></a>}"));

		assertEquals("0", shell.evalTcl("exec echo exec-output"));
		shell.evalTcl("puts from-puts");
		String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(text.contains("exec-output") && text.contains("from-puts"), text);
	}

	@Test
	void execRunsAScriptWhoseInterpreterLineHasAnArgument() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		File script = write("run.sh", "#!/usr/bin/env sh\necho script-ran \"$1\"\n");
		script.setExecutable(true);
		assertEquals("0", shell(new PrintStream(out, true)).evalTcl("exec {" + script + "} arg"));
		assertTrue(new String(out.toByteArray(), StandardCharsets.UTF_8).contains("script-ran arg"));
	}

	@Test
	void helpListsTheCommandSetAndPrintsUsage() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Shell shell = shell(new PrintStream(out, true));
		CommandSet set = new CommandSet();
		set.add("help", new HelpCommand(set));
		set.add("xvalue", new XValueCommand());
		shell.addCommands(set.asMap());
		// added after help was made: help still lists it
		set.add("xcount", new XCountCommand());

		shell.evalTcl("help");
		String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(text.contains("help") && text.contains("xvalue") && text.contains("xcount"), text);
		out.reset();
		shell.evalTcl("help xvalue");
		text = new String(out.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(text.contains("'xvalue <xpath> <doc>'"), text);
		Throwable t = assertThrows(Throwable.class, () -> shell.evalTcl("help nosuch"));
		assertTrue(t.getMessage().contains("'nosuch' is unknown"), t.getMessage());
	}

	@Test
	void xwriteWithBadXmlKeepsTheOldFile() throws Exception {
		File old = write("old.xml", "<keep/>");
		Shell shell = shell();
		shell.addCommand("xwrite", new XWriteCommand());
		assertEquals("1", shell.evalTcl("catch {xwrite -shell {" + old.getPath() + "} {<a>}}"));
		assertEquals("<keep/>", Files.readString(old.toPath()));
	}
}
