package arc.shell;

import archive.Command;
import arc.utils.Exec;

import java.io.File;
import java.io.PrintStream;

/**
 * Shell command that runs a local program. The program is looked up in the directories of the
 * PATH environment variable unless it is a path; its output goes to the shell's output.
 */
public final class ExecCmd implements Command {
	@Override
	public final void printUsage(PrintStream out) {
		out.println("Executes a local program with the given arguments, in the current directory. Its output (and error output)");
		out.println("is displayed. Returns the exit code of the program. E.g. 'exec <program> ?arg ...?'");
	}

	@Override
	public final String execute(Shell shell, String name, String[] args, PrintStream out) {
		try {
			if (args == null || args.length == 0) {
				throw new Exception("Invalid number of arguments. Expected exec <program> ?arg ...?");
			}
			String path = System.getenv("PATH");
			String[] searchPath = path == null ? null : path.split(File.pathSeparator);
			int code = Exec.exec(out, searchPath, null, args.clone(), null, new File(System.getProperty("user.dir")));
			out.flush();
			return String.valueOf(code);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Lets checked exceptions escape methods that do not declare them.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
