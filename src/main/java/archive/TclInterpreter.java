package archive;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.Namespace;
import tcl.lang.Resolver;
import tcl.lang.TCL;
import tcl.lang.TclException;
import tcl.lang.TclList;
import tcl.lang.TclObject;
import tcl.lang.TclString;
import tcl.lang.Var;
import tcl.lang.WrappedCommand;

import java.io.PrintStream;

/**
 * The shell's Tcl interpreter (Jacl underneath). Before the interpreter looks up a global
 * variable, to read, write or unset it (set, incr, append, lappend, unset, foreach, array set,
 * global, upvar ...), the trace listener is told the value the variable has at that moment, so
 * the changes a script makes can be undone. Each name is told once per script file on the file
 * stack (the first value is the one to restore); without a file nothing is told.
 */
public class TclInterpreter {
	private final Engine engine = new Engine();
	private VarTraceListener listener;
	private boolean tracing;

	/** The script files being run. */
	public final FileStack scriptFiles = new FileStack();

	/** The current result of the interpreter. */
	public final TclValue result = new ResultValue(engine);

	/** The return code of the last failed evaluation (TCL.ERROR for "return -code error"). */
	public int returnCode;

	/** The error information of the last failed evaluation, when the interpreter gives one. */
	public String errorInfo;

	public TclInterpreter() {
		engine.addInterpResolver("shell-trace", new TraceResolver(this));
	}

	public void setTraceListener(VarTraceListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends what scripts write with 'puts' to stdout (or without a channel) to the stream; other
	 * channels keep the interpreter's own 'puts'.
	 */
	public void setOutput(final PrintStream out) {
		final Command puts = engine.getCommand("puts");
		engine.createCommand("puts", new PutsCommand(puts, out));
	}

	/**
	 * Binds the name to the command, replacing a built-in or earlier command of that name.
	 */
	public void createCommand(String name, final TclCommand command) {
		engine.createCommand(name, new CommandAdapter(this, command));
	}

	public int deleteCommand(String name) {
		return engine.deleteCommand(name);
	}

	/**
	 * A TclException thrown by a command comes out as the same object.
	 */
	public void eval(String script) throws TclException {
		try {
			engine.eval(script);
		} catch (TclException e) {
			returnCode = engine.returnCode();
			try {
				errorInfo = engine.getVar("errorInfo", null, TCL.GLOBAL_ONLY).toString();
			} catch (TclException none) {
				errorInfo = null;
			}
			throw e;
		}
	}

	public void setResult(String value) {
		if (value == null) {
			engine.resetResult();
		} else {
			engine.setResult(value);
		}
	}

	public TclValue getVar(String name, int flags) throws TclException {
		TclObject value = engine.getVar(name, flags);
		return value == null ? null : new TclValue(value);
	}

	public TclValue setVar(String name, TclValue value, int flags) throws TclException {
		return new TclValue(engine.setVar(name, value.object, flags));
	}

	/**
	 * Sets an array element, or the scalar when element is null.
	 */
	public TclValue setElementVar(String name, String element, TclValue value, int flags) throws TclException {
		boolean was = tracing;
		tracing = true;
		try {
			return new TclValue(engine.setVar(name, element, value.object, flags));
		} finally {
			tracing = was;
			// a later change of the name is told again
			if (!scriptFiles.entries.isEmpty()) {
				scriptFiles.entries.peek().traced.remove(name);
			}
		}
	}

	/**
	 * Unsets an array element, or the variable when element is null. Neither this nor
	 * setElementVar is told to the listener: the shell calls them to restore values.
	 */
	public void unsetVar(String name, String element, int flags) throws TclException {
		boolean was = tracing;
		tracing = true;
		try {
			engine.unsetVar(name, element, flags);
		} finally {
			tracing = was;
		}
	}

	/**
	 * Called before every variable lookup. Only global variables are reported; a proc's locals
	 * vanish with the proc.
	 */
	private void traceLookup(String name, int flags) {
		if (listener == null || tracing || name == null || scriptFiles.entries.isEmpty()) {
			return;
		}
		tracing = true;
		TclObject saved = engine.getResult();
		saved.preserve();
		try {
			boolean global = (flags & TCL.GLOBAL_ONLY) != 0;
			if (name.startsWith("::")) {
				name = name.substring(2);
				global = true;
			}
			if (name.length() == 0 || name.contains("::")) {
				return;
			}
			if (scriptFiles.entries.peek().traced.contains(name)) {
				return;
			}
			if (!global && !"0".equals(run("info", "level"))) {
				return;
			}
			scriptFiles.entries.peek().traced.add(name);
			recordGlobal(name);
		} catch (TclException ignored) {
			// the lookup itself reports any error
		} finally {
			engine.setResult(saved);
			saved.release();
			tracing = false;
		}
	}

	/**
	 * A scalar is reported with its value, a missing variable with null, and an array as a whole
	 * (null: unset it) followed by each of its elements.
	 */
	private void recordGlobal(String name) throws TclException {
		TclObject value;
		try {
			value = engine.getVar(name, null, TCL.GLOBAL_ONLY);
		} catch (TclException notScalar) {
			value = null;
		}
		if (value != null) {
			listener.recordVarChange(name, null, new TclValue(value));
			return;
		}
		if (!"1".equals(run("array", "exists", "::" + name))) {
			listener.recordVarChange(name, null, null);
			return;
		}
		TclObject[] pairs = TclList.getElements(engine, TclString.newInstance(run("array", "get", "::" + name)));
		listener.recordVarChange(name, null, null);
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			listener.recordVarChange(name, pairs[i].toString(), new TclValue(pairs[i + 1]));
		}
	}

	/**
	 * Runs a built-in command directly and returns its result.
	 */
	private String run(String... words) throws TclException {
		TclObject[] argv = new TclObject[words.length];
		for (int i = 0; i < words.length; i++) {
			argv[i] = TclString.newInstance(words[i]);
		}
		engine.getCommand(words[0]).cmdProc(engine, argv);
		return engine.getResult().toString();
	}

	/**
	 * The interpreter's current result, read as a string.
	 */
	private static final class ResultValue extends TclValue {
		private final Engine engine;

		ResultValue(Engine engine) {
			super(null);
			this.engine = engine;
		}

		@Override
		public String toString() {
			return engine.getResult().toString();
		}
	}

	/**
	 * Resolves nothing itself; it tells the interpreter of each variable lookup first.
	 */
	private static final class TraceResolver implements Resolver {
		private final TclInterpreter interpreter;

		TraceResolver(TclInterpreter interpreter) {
			this.interpreter = interpreter;
		}

		public WrappedCommand resolveCmd(Interp interp, String name, Namespace context, int flags) {
			return null;
		}

		public Var resolveVar(Interp interp, String name, Namespace context, int flags) {
			interpreter.traceLookup(name, flags);
			return null;
		}
	}

	/**
	 * 'puts' to stdout (or without a channel) goes to the stream; other channels go to the
	 * interpreter's own 'puts'.
	 */
	private static final class PutsCommand implements Command {
		private final Command puts;
		private final PrintStream out;

		PutsCommand(Command puts, PrintStream out) {
			this.puts = puts;
			this.out = out;
		}

		public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
			boolean newline = argv.length > 1 && !argv[1].toString().equals("-nonewline");
			int first = newline ? 1 : 2;
			int n = argv.length - first;
			if (n == 1 || (n == 2 && argv[first].toString().equals("stdout"))) {
				out.print(argv[argv.length - 1].toString());
				if (newline) {
					out.println();
				}
				out.flush();
				interp.resetResult();
			} else {
				puts.cmdProc(interp, argv);
			}
		}
	}

	/**
	 * Calls the shell's command with the words of the call as values.
	 */
	private static final class CommandAdapter implements Command {
		private final TclInterpreter interpreter;
		private final TclCommand command;

		CommandAdapter(TclInterpreter interpreter, TclCommand command) {
			this.interpreter = interpreter;
			this.command = command;
		}

		public void cmdProc(Interp interp, TclObject[] argv) throws TclException {
			TclValue[] args = new TclValue[argv.length];
			for (int i = 0; i < argv.length; i++) {
				args[i] = new TclValue(argv[i]);
			}
			command.invoke(interpreter, args);
		}
	}

	/**
	 * Jacl's interpreter, with its return code readable.
	 */
	private static final class Engine extends Interp {
		int returnCode() {
			return returnCode;
		}

		/**
		 * A shell's interpreter lives as long as the shell and is never disposed; Jacl's own
		 * finalizer would report each one.
		 */
		@Override
		@SuppressWarnings("deprecation")
		protected void finalize() {
		}
	}
}
