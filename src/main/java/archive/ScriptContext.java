package archive;

import java.util.Stack;

/**
 * The script file the current thread is running, set by 'source' while the file runs.
 */
public final class ScriptContext {
	private static final ThreadLocal<Stack<ScriptContext>> stack = new Contexts();
	private static final ScriptContext NONE = new ScriptContext(null);

	private final String scriptPath;

	/** Each thread's own stack of scripts, empty at first. */
	private static final class Contexts extends ThreadLocal<Stack<ScriptContext>> {
		protected Stack<ScriptContext> initialValue() {
			return new Stack<ScriptContext>();
		}
	}

	public ScriptContext(String scriptPath) {
		this.scriptPath = scriptPath;
	}

	/**
	 * The innermost script being run on this thread, or null.
	 */
	public static ScriptContext current() {
		Stack<ScriptContext> s = stack.get();
		return s.isEmpty() ? null : s.peek();
	}

	/**
	 * Like current(), but never null: outside a script the context has no path.
	 */
	public static ScriptContext getInstance() {
		ScriptContext sc = current();
		return sc == null ? NONE : sc;
	}

	public static void push(ScriptContext context) {
		stack.get().push(context);
	}

	public static void pop() {
		Stack<ScriptContext> s = stack.get();
		if (!s.isEmpty()) {
			s.pop();
		}
	}

	public String getScriptPath() {
		return scriptPath;
	}

	/**
	 * The path of the running script file; relative paths are taken from its parent. Null outside
	 * a script.
	 */
	public String getWorkingDirectory() {
		return scriptPath;
	}
}
