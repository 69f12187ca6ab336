package arc.shell;

import archive.FileStack;
import archive.CaptureStream;

import java.io.PrintStream;

/**
 * The message always starts with "executing script: " followed by the file stack.
 */
public class Shell$ExScriptExecute extends Exception {
	public Shell$ExScriptExecute(FileStack script, String msg) {
		super("executing script: " + script + ": " + msg);
	}

	public Shell$ExScriptExecute(FileStack script, Throwable cause) {
		super(describe(script, cause));
	}

	/**
	 * Writes the full stack trace of the cause into the message. The direct cause is printed again
	 * under "Caused by:".
	 */
	private static String describe(FileStack script, Throwable cause) {
		StringBuilder sb = (new StringBuilder()).append("executing script: ").append(script).append(": ");
		CaptureStream stream = new CaptureStream(1024);
		PrintStream printStream = new PrintStream(stream);
		cause.printStackTrace(printStream);
		if ((cause = cause.getCause()) != null) {
			printStream.println("Caused by:");
			((Throwable)cause).printStackTrace(printStream);
			((Throwable)cause).getCause();
		}

		sb.append(stream.toString());
		return sb.toString();
	}
}
