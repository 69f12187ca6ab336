package archive;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * logon [domain user password]: logs on and prints the session id. Without arguments the
 * connection is already logged on (from the configuration) and its session is kept.
 */
public final class LogonCommand implements Command {

    private final Connector connector;

    public LogonCommand(Connector connector) {
        this.connector = connector;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("logon: ");
        out.println("\tsynopsis:");
        out.println("\t\tLogs on to the server and prints the session id.");
        out.println();
        out.println("\tusage:");
        out.println("\t\tlogon [<domain> <user> <password>]");
    }

    @Override
    public final String execute(Shell shell, String name, String[] args, PrintStream out) {
        String sid;
        if (args != null && args.length == 3) {
            sid = connector.logon(args[0], args[1], args[2]);
        } else if (args == null || args.length == 0) {
            AbstractServerConnection c = connector.getConnection();
            if (!c.isConnected() || c.sessionIdentity == null) {
                throw new IllegalStateException("Not logged on: expected 'logon <domain> <user> <password>'");
            }
            sid = c.logonWithIdentityAndKey(null, c.sessionIdentity);
        } else {
            throw new IllegalArgumentException("Invalid usage: expected 'logon [<domain> <user> <password>]'");
        }
        out.println(sid);
        return sid;
    }
}
