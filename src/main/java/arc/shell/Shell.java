/*
 * Runs Tcl scripts for a command shell and routes Tcl calls to Java Command objects. Each name
 * given to addCommand is registered with the interpreter against one shared TclCmdHandler, which
 * looks the name up in the commands map. A failing command is wrapped in ExTclPassthrough, and
 * evaluate or evalTcl unwraps it again for the caller. Through recordVarChange, each evaluate call
 * logs the variables its script changes in a scope pushed on scopeStack; when the scope ends,
 * those variables can be put back.
 */
package arc.shell;

import archive.FileEntry;
import archive.FileStack;
import archive.TclCommand;
import archive.TclInterpreter;
import archive.VarTraceListener;
import archive.TclValue;
import archive.StringValue;
import archive.TreeNode;
import archive.Message;
import archive.Command;
import archive.VarChange;
import archive.CaptureStream;
import archive.ByteSource;
import archive.StringUtils;
import arc.shell.test.TestCmd;
import archive.ScriptLoader;
import arc.streams.StreamCopy;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.Vector;

import tcl.lang.TclException;

/**
 * Registered as the interpreter's trace listener in the constructor, so every variable change in
 * the interpreter reaches recordVarChange.
 */
public class Shell extends ShellSyntax implements VarTraceListener {
	public TclInterpreter interp;
	public PrintStream out;
	public TclCmdHandler cmdHandler;
	/**
	 * Maps a command name to its Command; the keys are also the names registered in the
	 * interpreter, which is how clearCommands knows what to delete.
	 */
	public Map commands = new TreeMap();
	/**
	 * Each entry is a List of VarChange for one evaluate call that has not finished; the top entry
	 * belongs to the innermost call.
	 */
	private Stack scopeStack = new Stack();
	/**
	 * Cleared only while setVariableSilently writes a value, so restoring a variable is not itself
	 * recorded.
	 */
	private boolean traceEnabled = true;
	private Message pendingValue = null;
	public ScriptLoader loader = null;
	public Vector pendingList = null;
	public boolean enabled = true;

	public Shell(PrintStream out) {
		this.interp = new TclInterpreter();
		this.interp.setTraceListener(this);
		this.cmdHandler = new TclCmdHandler(this);
		this.out = out;
		this.interp.setOutput(out);
	}

	public final void addCommand(String name, Command command) {
		this.commands.put(name, command);
		// Every name shares the one handler, which finds the Command again by the invoked name.
		this.interp.createCommand(name, this.cmdHandler);
	}

	public final void addCommands(Map commands) {
		Iterator iterator = commands.entrySet().iterator();

		while(iterator.hasNext()) {
			Map.Entry ent = (Map.Entry)iterator.next();
			this.addCommand((String)ent.getKey(), (Command)ent.getValue());
		}

	}

	public final void clearCommands() {
		Iterator iterator = this.commands.keySet().iterator();

		while(iterator.hasNext()) {
			String name = (String)iterator.next();
			// Each name is removed from the interpreter before the map is cleared, because the map
			// is the only list of what was registered.
			this.interp.deleteCommand(name);
		}

		this.commands.clear();
	}

	/**
	 * Same as the four-argument form with putVarsInternal true, so the script's variable changes
	 * are undone afterwards.
	 */
	public final String evaluate(String source, ByteSource script, Map values) {
		return this.evaluate(source, script, true, values);
	}

	public final String evaluate(String source, ByteSource script, boolean putVarsInternal, Map values) {
		try {
			// The whole script is read into memory at its stated size; size is cast to int.
			CaptureStream scriptStream = new CaptureStream((int)script.size());
			StreamCopy.copy(script, scriptStream, script.size());
			// The scope and file entry are pushed before eval and popped in the finally block, so
			// nested evaluate calls keep the stacks balanced even when a script fails.
			this.scopeStack.push(new ArrayList());
			this.interp.scriptFiles.entries.push(new FileEntry(source, true));

			String result;
			try {
				String tclResult;
				String fullMessage;
				try {
					String scriptString = scriptStream.getString();
					this.interp.eval(scriptString);
					result = this.interp.result.toString();
					if (values != null) {
						// Each key of values is read back as a Tcl variable; the map's values are
						// overwritten, and a key with no matching variable makes getVariable
						// throw.
						this.fetchVariables(values);
					}
				} catch (ExTclPassthrough passthrough) {
					Throwable cause = passthrough.cause;
					// Script failures and test failures from nested commands pass up unchanged
					// rather than being wrapped again.
					if (cause instanceof ExScriptExecute) {
						throw (ExScriptExecute)cause;
					}

					if (cause instanceof TestCmd.TestFailure) {
						throw (TestCmd.TestFailure)cause;
					}

					if (cause instanceof TclException) {
						tclResult = this.handleTclError((TclException)cause);
						if (values != null) {
							this.fetchVariables(values);
						}

						result = tclResult;
						return result;
					}

					// A TreeNode cause is reported by its label rather than by a stack trace.
					if (cause instanceof TreeNode) {
						fullMessage = ((TreeNode)cause).getLabel();
						throw new ExScriptExecute(this.interp.scriptFiles, fullMessage);
					}

					throw new ExScriptExecute(this.interp.scriptFiles, cause);
				} catch (TclException tclEx) {
					tclResult = this.handleTclError(tclEx);
					if (values != null) {
						this.fetchVariables(values);
					}

					result = tclResult;
					return result;
				}
			} finally {
				this.interp.scriptFiles.pop();
				// Runs after scriptFiles.pop, so any restoring endScope does happens with the
				// outer script on top.
				this.endScope(putVarsInternal);
			}

			return result;
		} catch (Throwable thrown) {
			// Rethrows checked exceptions such as ExScriptExecute without declaring them.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Turns an error completion into ExScriptExecute and returns the interpreter result for any
	 * other code. Code 2 with returnCode 1 is a return carrying an error code; its text comes from
	 * interp.errorInfo first.
	 */
	private String handleTclError(TclException tclEx) throws ExScriptExecute {
		String fullMessage;
		String tclStack;
		if (tclEx.getCompletionCode() == 1) {
			fullMessage = tclEx.getMessage();
			if (fullMessage == null) {
				fullMessage = this.interp.result.toString();
			}

			try {
				// The errorInfo variable adds the Tcl stack to the message; if reading it fails,
				// the message is thrown without it.
				TclValue stackObj = this.interp.getVar("errorInfo", 1);
				if (stackObj != null) {
					tclStack = stackObj.toString();
					fullMessage = fullMessage + "\n[tcl stack]: " + tclStack;
				}
			} catch (Throwable ignored) {
				;
			}

			throw new ExScriptExecute(this.interp.scriptFiles, fullMessage);
		} else if (tclEx.getCompletionCode() == 2 && this.interp.returnCode == 1) {
			fullMessage = this.interp.errorInfo;
			if (fullMessage == null || fullMessage.length() == 0) {
				fullMessage = this.interp.result.toString();
			}

			try {
				TclValue stackObj = this.interp.getVar("errorInfo", 1);
				if (stackObj != null) {
					tclStack = stackObj.toString();
					fullMessage = fullMessage + "\n[tcl stack]: " + tclStack;
				}
			} catch (Throwable ignored) {
				;
			}

			throw new ExScriptExecute(this.interp.scriptFiles, fullMessage);
		} else {
			return this.interp.result.toString();
		}
	}

	/**
	 * Unlike evaluate, no scope is pushed, so changes made by the fragment are neither recorded
	 * nor undone.
	 */
	public final String evalTcl(String fragment) {
		try {
			try {
				this.interp.eval(fragment);
			} catch (ExTclPassthrough passthrough) {
				Throwable cause = passthrough.cause;
				// The original Java failure from a command is rethrown as it is, not wrapped.
				throw cause;
			} catch (TclException tclEx) {
				if (tclEx.getCompletionCode() == 1) {
					String tclStack;
					String fullMessage = tclEx.getMessage();
					if (fullMessage == null) {
						fullMessage = this.interp.result.toString();
					}

					try {
						TclValue stackObj = this.interp.getVar("errorInfo", 1);
						if (stackObj != null) {
							tclStack = stackObj.toString();
							fullMessage = fullMessage + "\n[tcl stack]: " + tclStack;
						}
					} catch (Throwable ignored) {
						;
					}

					throw new ExExecute(fragment, fullMessage);
				}

				// A non-error completion such as a return or break is rethrown as a TclException.
				throw tclEx;
			}

			return this.interp.result.toString();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final boolean variableExists(String name) {
		try {
			TclValue value = this.interp.getVar(name, 512);
			return value != null;
		} catch (Throwable ignored) {
			// Any failure to read counts as absent.
			return false;
		}
	}

	public final String getVariable(String name) {
		try {
			try {
				TclValue value = this.interp.getVar(name, 0);
				return value.toString();
			} catch (Throwable failure) {
				String msg = failure.getMessage();
				if (msg == null) {
					msg = this.interp.result.toString();
				}

				// Falls back to the interpreter result when the failure has no message.
				throw new Exception("Failed to get TCL variable " + name + ": " + msg);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final void setVariable(String name, String value) {
		try {
			TclValue valueObj = StringValue.newInstance(value);

			try {
				this.interp.setVar(name, valueObj, 0);
			} catch (Throwable failure) {
				String msg = failure.getMessage();
				if (msg == null) {
					msg = this.interp.result.toString();
				}

				throw new Exception("Failed to set TCL variable " + name + " to \"" + value + "\": " + msg);
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	private void setVariableSilently(String name, String filename, String value) {
		try {
			TclValue valueObj = StringValue.newInstance(value);

			try {
				// suppress recording of this change by the trace listener
				this.traceEnabled = false;
				this.interp.setElementVar(name, filename, valueObj, 0);
			} catch (Throwable failure) {
				String msg = failure.getMessage();
				if (msg == null) {
					msg = this.interp.result.toString();
				}

				throw new Exception("Failed to set TCL variable " + name + " to \"" + valueObj + "\": " + msg);
			} finally {
				this.traceEnabled = true;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final void recordVarChange(String name, String filename, TclValue value) {
		if (this.traceEnabled) {
			if (!this.scopeStack.isEmpty()) {
				// only the first change of a variable in the current scope is kept
				boolean alreadyChanged = false;

				List scope = (List)this.scopeStack.peek();
				for(int i = 0; i < scope.size(); ++i) {
					VarChange change = (VarChange)scope.get(i);
					if (change.name.equals(name)) {
						if (filename == null) {
							if (change.element == null) {
								alreadyChanged = true;
							}
						} else if (change.element != null) {
							if (change.element.equals(filename)) {
								alreadyChanged = true;
							}
						}

						if (alreadyChanged) {
							break;
						}
					}
				}

				if (!alreadyChanged) {
					VarChange added = new VarChange((byte)0);
					added.name = name;
					added.element = filename;
					if (value == null) {
						added.value = null;
					} else {
						added.value = value.toString();
					}

					scope.add(added);
				}

			}
		}
	}

	/**
	 * Unsets the variable, or one element when filename is not null; failures, for example an
	 * unset of a missing variable, are ignored.
	 */
	private void setVariableQuiet(String name, String filename) {
		try {
			this.interp.unsetVar(name, filename, 0);
		} catch (Throwable ignored) {
			;
		}

	}

	private void fetchVariables(Map values) {
		if (values != null) {
			Iterator iterator = values.keySet().iterator();

			while(iterator.hasNext()) {
				String name = (String)iterator.next();
				String value = this.getVariable(name);
				values.put(name, value);
			}

		}
	}

	/**
	 * Removes the first record with this name from the innermost scope, then writes the variable
	 * with tracing off and element null, using the second argument as its value. endScope
	 * therefore leaves the variable as written here.
	 */
	public final void setVariableNoRecord(String name, String filename) {
		if (!this.scopeStack.isEmpty()) {
			List scope = (List)this.scopeStack.peek();

			for(int i = 0; i < scope.size(); ++i) {
				VarChange change = (VarChange)scope.get(i);
				if (change.name.equals(name)) {
					scope.remove(i);
					break;
				}
			}
		}

		this.setVariableSilently(name, (String)null, filename);
	}

	/**
	 * Puts a backslash before each bracket and brace so Tcl does not substitute them; for example
	 * a[b] becomes a\[b\]. Null or empty input is returned as it is.
	 */
	public static String quoteForTcl(String value) {
		if (StringUtils.isEmpty(value)) {
			return value;
		} else {
			StringBuilder newValue = new StringBuilder();

			for(int i = 0; i < value.length(); ++i) {
				String c = Character.toString(value.charAt(i));
				if ("[]{}".contains(c)) {
					newValue.append("\\");
				}

				newValue.append(c);
			}

			return newValue.toString();
		}
	}

	/**
	 * Pops the innermost scope. With putVarsInternal false, the records are dropped and the
	 * script's variables keep their values.
	 */
	private void endScope(boolean putVarsInternal) {
		Set varsInScope = null;
		List changes = (List)this.scopeStack.pop();
		if (putVarsInternal) {
			// restore the values the variables had before the scope
			for(int i = 0; i < changes.size(); ++i) {
				VarChange change = (VarChange)changes.get(i);
				if (change.value == null) {
					// A null value means the record says to unset, so only that element or
					// variable is removed.
					this.setVariableQuiet(change.name, change.element);
					if (change.element != null) {
						if (varsInScope == null) {
							varsInScope = new HashSet();
						}

						// An element unset can leave an empty array behind, so the array name is
						// noted and checked below.
						varsInScope.add(change.name);
					}
				} else {
					this.setVariableSilently(change.name, change.element, change.value);
				}
			}
		}

		if (varsInScope != null) {
			Iterator iterator = varsInScope.iterator();

			while(iterator.hasNext()) {
				String varName = (String)iterator.next();

				// unset the whole variable unless an outer scope still tracks it
				boolean exists = false;
				// Only scopes still on the stack are searched, because this scope was popped
				// above.
				for(int i = 0; i < this.scopeStack.size(); ++i) {
					List scope = (List)this.scopeStack.get(i);
					Iterator scopeIterator = scope.iterator();

					while(scopeIterator.hasNext()) {
						VarChange change = (VarChange)scopeIterator.next();
						if (change.name.equals(varName)) {
							exists = true;
							break;
						}
					}
				}

				if (!exists) {
					this.setVariableQuiet(varName, (String)null);
				}
			}
		}

	}

	/**
	 * The generic cast means the compiler checks nothing, so a checked Throwable escapes from
	 * methods that do not declare it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T)thrown;
	}

	public static class ExScriptExecute extends Exception {
		public ExScriptExecute(FileStack script, String msg) {
			super("executing script: " + script + ": " + msg);
		}

		public ExScriptExecute(FileStack script, Throwable cause) {
			super(describe(script, cause));
		}

		/**
		 * Puts in the stack trace of the cause and, when it exists, that of its direct cause, but
		 * no deeper level.
		 */
		private static String describe(FileStack script, Throwable cause) {
			StringBuilder sb = (new StringBuilder()).append("executing script: ").append(script).append(": ");
			CaptureStream stream = new CaptureStream(1024);
			PrintStream printStream = new PrintStream(stream);
			cause.printStackTrace(printStream);
			if ((cause = cause.getCause()) != null) {
				printStream.println("Caused by:");
				cause.printStackTrace(printStream);
				cause.getCause();
			}

			sb.append(stream.toString());
			return sb.toString();
		}
	}

	/**
	 * Carries a Java failure through the interpreter as a Tcl error (code 1) so it can be
	 * unwrapped after eval returns.
	 */
	public static class ExTclPassthrough extends TclException {
		public Throwable cause;

		public ExTclPassthrough(Throwable cause) {
			super(1);
			this.cause = cause;
		}
	}

	public static class TclCmdHandler implements TclCommand {
		private Shell shell;

		TclCmdHandler(Shell shell) {
			this.shell = shell;
		}

		@Override
		public final void invoke(TclInterpreter interp, TclValue[] extraArgs) throws ExTclPassthrough {
			// The first word is the command name as it was invoked; it selects the Command from
			// the map.
			String commandName = extraArgs[0].toString();
			// A call without arguments passes an empty array.
			String[] args = new String[extraArgs.length - 1];
			for(int i = 1; i < extraArgs.length; ++i) {
				args[i - 1] = extraArgs[i].toString();
			}

			Shell shell = this.shell;

			Command command = (Command)shell.commands.get(commandName);
			if (command == null) {
				// Reached only for a name that is registered with the interpreter but missing from
				// the map.
				throw new ExTclPassthrough(new Exception("command '" + commandName + "' is unknown"));
			} else {
				try {
					String result = command.execute(shell, commandName, args, shell.out);
					shell.interp.setResult(result);
				} catch (ExExit exit) {
					// ExExit ends the command quietly and leaves the interpreter result unchanged.
					;
				} catch (Throwable failure) {
					// The message becomes the Tcl result, so Tcl's catch gets it.
					shell.interp.setResult(failure.getMessage());
					throw new ExTclPassthrough(failure);
				}

			}
		}
	}

	/**
	 * A Tcl error in a fragment given to evalTcl: the fragment and the message.
	 */
	public static class ExExecute extends Exception {
		public final String fragment;

		public ExExecute(String fragment, String message) {
			super(message);
			this.fragment = fragment;
		}
	}

	/**
	 * Thrown by a command to end without setting a result.
	 */
	public static class ExExit extends RuntimeException {
		public ExExit() {
		}
	}
}
