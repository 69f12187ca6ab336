package archive;

import arc.shell.ExUnknownCommand;

import java.util.Map;
import java.util.TreeMap;

/**
 * The shell commands by name, in name order.
 */
public class CommandSet {
	private final TreeMap<String, ShellCommand2> commands = new TreeMap<>();

	/**
	 * Adding an existing name replaces its command.
	 */
	public void add(String name, ShellCommand2 command) {
		commands.put(name, command);
	}

	public void addAll(Map<String, ShellCommand2> all) {
		commands.putAll(all);
	}

	public Map<String, ShellCommand2> asMap() {
		return commands;
	}

	public ShellCommand2 lookup(String name) throws ExUnknownCommand {
		ShellCommand2 command = commands.get(name);
		if (command == null) {
			throw new ExUnknownCommand(name);
		}
		return command;
	}
}
