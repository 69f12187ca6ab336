package archive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test support for the tools: runs an entry point in this JVM with its standard output captured,
 * or a main class in a child JVM (for the paths that end in System.exit).
 */
public final class ToolRunner {
	public interface Body {
		void run() throws Exception;
	}

	/** Runs body and returns what it printed to System.out. */
	public static String capture(Body body) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			body.run();
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	/** Result of a child JVM: exit code, stdout and stderr. */
	public static final class Result {
		public int code;
		public String out;
		public String err;
	}

	public static Result java(String mainClass, String... args) throws Exception {
		return java(new ArrayList<String>(), mainClass, args);
	}

	/** As above, with JVM options (e.g. -Dname=value) before the main class. */
	public static Result java(List<String> options, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.addAll(options);
		cmd.add(mainClass);
		for (String a : args) cmd.add(a);
		ProcessBuilder pb = new ProcessBuilder(cmd);
		File err = File.createTempFile("tool", ".err");
		File out = File.createTempFile("tool", ".out");
		pb.redirectError(err).redirectOutput(out).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
		Process p = pb.start();
		if (!p.waitFor(60, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new AssertionError("timed out: " + cmd);
		}
		Result r = new Result();
		r.code = p.exitValue();
		r.out = new String(java.nio.file.Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		r.err = new String(java.nio.file.Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
		out.delete();
		err.delete();
		return r;
	}
}
