package archive;

import java.io.PrintStream;

/**
 * Writes log text to a stream: level 1 is an error, 2 a warning, anything else information.
 */
public final class LogWriter {
	private LogWriter() {
	}

	public static void write(PrintStream out, int level, String text) {
		String prefix = level == 1 ? "error: " : level == 2 ? "warning: " : "";
		synchronized (out) {
			out.println(prefix + text);
			out.flush();
		}
	}
}
