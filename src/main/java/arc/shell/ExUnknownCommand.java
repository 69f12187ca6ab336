package arc.shell;

/**
 * No command of that name is known.
 */
public class ExUnknownCommand extends Exception {
	public final String name;

	public ExUnknownCommand(String name) {
		super("command '" + name + "' is unknown");
		this.name = name;
	}
}
