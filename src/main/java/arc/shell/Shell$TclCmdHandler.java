package arc.shell;

import archive.TclCommand;
import archive.TclInterpreter;
import archive.TclValue;
import archive.ShellCommand2;

/**
 * One instance serves all registered commands and resolves the command by name on each call.
 */
public class Shell$TclCmdHandler implements TclCommand {
	private Shell shell;

	Shell$TclCmdHandler(Shell shell) {
		this.shell = shell;
	}

	@Override
	public final void invoke(TclInterpreter interp, TclValue[] extraArgs) throws Shell$ExTclPassthrough {
		// The first word is the name the command was invoked by.
		String commandName = extraArgs[0].toString();
		String[] args;
		if (extraArgs.length > 1) {
			args = new String[extraArgs.length - 1];

			for(int i = 1; i < extraArgs.length; ++i) {
				args[i - 1] = extraArgs[i].toString();
			}
		} else {
			// A call without arguments passes null, not an empty array.
			args = null;
		}

		Shell shell = this.shell;

		ShellCommand2 command = (ShellCommand2)shell.commands.get(commandName);
		if (command == null) {
			throw new Shell$ExTclPassthrough(new Exception("command '" + commandName + "' is unknown"));
		} else {
			try {
				String result = command.execute(shell, commandName, args, shell.out);
				// The command's return value becomes the Tcl result.
				shell.interp.setResult(result);
			} catch (Shell$ExExit exit) {
				;
			} catch (Throwable failure) {
				throw new Shell$ExTclPassthrough(failure);
			}

		}
	}
}
