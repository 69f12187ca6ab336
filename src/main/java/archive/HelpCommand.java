package archive;

import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Map;

/**
 * Shell command that lists the commands, or prints the usage of one. It reads the command set it
 * is given each time, so it also lists commands added later.
 */
public final class HelpCommand implements Command {
    private final CommandSet commands;

    public HelpCommand(CommandSet commands) {
        this.commands = commands;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("help: help");
        out.println("\tsynopsis:");
        out.println("\t\tLists the available commands, or displays the usage of the given command.");
        out.println();
        out.println("\tusage:");
        out.println("\t\thelp [<command>]");
    }

    @Override
    public final String execute(final Shell shell, final String name,
                                final String[] args, final PrintStream out) {
        try {
            if (args != null && args.length > 1) {
                throw new Exception("Invalid number of arguments. Expected 'help [<command>]'");
            }
            if (args != null && args.length == 1) {
                commands.lookup(args[0]).printUsage(out);
                return null;
            }
            Map<String, Command> all = commands.asMap();
            int width = 0;
            for (String key : all.keySet()) {
                width = Math.max(width, key.length());
            }
            // Names in columns, as many as fit in 100 characters.
            int columns = Math.max(1, 100 / (width + 2));
            StringBuilder line = new StringBuilder();
            int n = 0;
            for (String key : all.keySet()) {
                line.append(key);
                if (++n % columns == 0) {
                    out.println(line.toString().trim());
                    line.setLength(0);
                } else {
                    for (int i = key.length(); i < width + 2; i++) {
                        line.append(' ');
                    }
                }
            }
            if (line.length() > 0) {
                out.println(line.toString().trim());
            }
            out.println();
            out.println("Type 'help <command>' for the usage of a command.");
            return null;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
