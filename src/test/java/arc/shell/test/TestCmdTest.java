package arc.shell.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.shell.Shell;
import archive.FailCommand;
import archive.SourceCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.SmtpSink;

class TestCmdTest {

	@TempDir
	Path dir;

	final ByteArrayOutputStream output = new ByteArrayOutputStream();

	Shell shell() {
		Shell shell = new Shell(new PrintStream(output, true));
		shell.addCommand("test", new TestCmd());
		shell.addCommand("fail", new FailCommand());
		shell.addCommand("source", new SourceCommand());
		return shell;
	}

	String output() {
		return new String(output.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	void passAndFailAreReportedWithSummary() throws Exception {
		Path script = dir.resolve("suite.tcl");
		Files.write(script, String.join("\n",
				"test good { set x 1 }",
				"test bad -onfail=continue -cycles=2 { fail broken } finally { set cleaned 1 }").getBytes(StandardCharsets.UTF_8));
		Shell shell = shell();
		shell.evalTcl("source {" + script + "}");

		String out = output();
		assertTrue(out.contains("[1] Test PASS, source: " + script.toAbsolutePath() + ", test: good, duration: "), out);
		assertTrue(out.contains("[1] Test FAIL, source: " + script.toAbsolutePath() + ", test: bad"), out);
		assertTrue(out.contains("[2] Test FAIL"), out);
		assertTrue(out.contains("reason: broken"), out);
		assertTrue(out.contains("Test summary: good, cycles: 1, results: 1, passed: 1, failed: 0"), out);
		assertTrue(out.contains("Test summary: bad, cycles: 2, results: 2, passed: 0, failed: 2"), out);
	}

	@Test
	void stopOnFailPropagatesTheFailure() {
		Shell shell = shell();
		Throwable t = assertThrows(Throwable.class, () -> shell.evalTcl("test outer -onfail=stop { test inner { fail deep } }"));
		assertTrue(t instanceof TestCmd.TestFailure, t.toString());
		String out = output();
		assertTrue(out.contains("FAIL [1] outer.inner: deep"), out);
		assertTrue(out.contains("Test outer: FAIL"), out);
	}

	@Test
	void recordWritesOneFilePerCycleAndHistory() throws Exception {
		File records = dir.resolve("records").toFile();
		Shell shell = shell();
		shell.setVariable("dir", records.getPath());
		shell.evalTcl("test rec -cycles=2 -record=$dir { set y 2 }");
		shell.evalTcl("test rec -record=$dir { set y 3 }");

		int passes = 0;
		for (File f : records.listFiles((d, n) -> n.startsWith("rec-") && n.endsWith(".txt"))) {
			for (String line : Files.readAllLines(f.toPath())) {
				assertTrue(line.contains("Test PASS, test: rec, duration: "), line);
				passes++;
			}
		}
		assertEquals(3, passes);
		assertEquals(3, Files.readAllLines(new File(records, "rec.history").toPath()).size());
		assertTrue(output().contains("Regressions: "), output());
	}

	@Test
	void mailSendsTheSummaryToTheRecipients() throws Exception {
		try (SmtpSink sink = new SmtpSink(0)) {
			Path cfg = dir.resolve("mail.cfg");
			Files.write(cfg, String.join("\n",
					"# test mail",
					"mail.to=a@example.com;b@example.com",
					"mail.from=tests@example.com",
					"mail.smtp.host=localhost",
					"mail.smtp.port=" + sink.port()).getBytes(StandardCharsets.UTF_8));
			Shell shell = shell();
			shell.setVariable("cfg", cfg.toString());
			shell.evalTcl("test mailed -onfail=continue -mail=$cfg { fail oops }");

			assertEquals(1, sink.received().size());
			SmtpSink.Mail mail = sink.received().get(0);
			assertEquals(Arrays.asList("a@example.com", "b@example.com"), mail.to);
			assertTrue(mail.from.contains("tests@example.com"), mail.from);
			assertTrue(mail.data.contains("Subject: Test mailed: FAIL"), mail.data);
			assertTrue(mail.data.contains("Test results for test: mailed"), mail.data);
		}
	}

	@Test
	void badOptionsGiveUsageErrors() {
		Shell shell = shell();
		Throwable t = assertThrows(Throwable.class, () -> shell.evalTcl("test t -colour=red { }"));
		assertTrue(t.getMessage().startsWith("Invalid option 'colour': Usage: 'test name"), t.getMessage());
		t = assertThrows(Throwable.class, () -> shell.evalTcl("test t"));
		assertTrue(t.getMessage().startsWith("Invalid number of arguments. Expected 'test name"), t.getMessage());
		t = assertThrows(Throwable.class, () -> shell.evalTcl("test t -cycles { }"));
		assertTrue(t.getMessage().startsWith("Missing value for option"), t.getMessage());
	}

	@Test
	void emptyScriptPasses() throws Exception {
		shell().evalTcl("test empty {}");
		assertTrue(output().contains("Test summary: empty, cycles: 1, results: 1, passed: 1, failed: 0"), output());
	}
}
