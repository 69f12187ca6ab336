package archive;

import arc.shell.ExUnknownCommand;

import java.util.Map;
import java.util.TreeMap;

/**
 * The shell commands by name, in name order.
 */
public class CommandSet {
	private final TreeMap<String, Command> commands = new TreeMap<>();

	/**
	 * Adding an existing name replaces its command.
	 */
	public void add(String name, Command command) {
		commands.put(name, command);
	}

	public void addAll(Map<String, Command> all) {
		commands.putAll(all);
	}

	public Map<String, Command> asMap() {
		return commands;
	}

	public Command lookup(String name) throws ExUnknownCommand {
		Command command = commands.get(name);
		if (command == null) {
			throw new ExUnknownCommand(name);
		}
		return command;
	}
}
