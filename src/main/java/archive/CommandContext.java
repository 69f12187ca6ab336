package archive;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands being executed on this thread, innermost last. Commands push themselves on entry
 * and pop on exit; an error inside a nested command is prefixed with where it happened.
 */
public final class CommandContext {

	private static final ThreadLocal<List<String>> stack = new Commands();

	/** Each thread's own list of commands, empty at first. */
	private static final class Commands extends ThreadLocal<List<String>> {
		protected List<String> initialValue() {
			return new ArrayList<String>();
		}
	}

	private CommandContext() {
	}

	/** kind: e.g. "function" or "script"; name: the command or file. */
	public static void push(String kind, String name) {
		stack.get().add(kind + " '" + name + "'");
	}

	public static void pop() {
		List<String> s = stack.get();
		if (!s.isEmpty())
			s.remove(s.size() - 1);
	}

	/**
	 * Where the current command runs, e.g. "In script 'a.tcl': function 'xvalue'", or null when it
	 * runs at the top level (nothing to add to its error).
	 */
	public static String describe() {
		List<String> s = stack.get();
		if (s.size() <= 1)
			return null;
		return "In " + String.join(": ", s);
	}

	public static String currentPrefix() {
		return describe();
	}
}
