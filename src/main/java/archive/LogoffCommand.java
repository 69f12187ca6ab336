package archive;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * logoff: ends the session on the server.
 */
public final class LogoffCommand implements Command {

    private final Connector connector;

    public LogoffCommand(Connector connector) {
        this.connector = connector;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("logoff: ");
        out.println("\tsynopsis:");
        out.println("\t\tLogs off (ends) the current session.");
    }

    @Override
    public final String execute(Shell shell, String name, String[] args, PrintStream out) {
        connector.logoff();
        return null;
    }
}
