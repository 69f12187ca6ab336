package archive;

/**
 * One command of a command line: its name and its arguments (null when it has none).
 */
public final class ParsedCommand {

    public final String name;
    public final String[] args;

    public ParsedCommand(String name, String[] args) {
        this.name = name;
        this.args = args;
    }
}
