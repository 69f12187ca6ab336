package archive;

import arc.mf.client.RemoteServer;
import arc.shell.Shell;

import java.io.PrintStream;
import java.util.Collection;

/**
 * srefresh for the command-line shell: reloads the server's service descriptions and adds a
 * command for each service to the shell.
 */
public final class RefreshCommand implements Command {
    private final RemoteServer server;
    private final AbstractServerConnection connection;

    public RefreshCommand(RemoteServer server, AbstractServerConnection connection) {
        this.server = server;
        this.connection = connection;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("srefresh: ");
        out.println("\tsynopsis:");
        out.println("\t\tRefreshes the local service definitions - use when service definitions might have changed in the server.");
        out.println("");
    }

    @Override
    public final String execute(Shell sh, String str, String[] args, PrintStream out) {
        try {
            server.describeServices(connection, null, true);
            for (ServiceDescription sd : (Collection<ServiceDescription>) server.getServices()) {
                sh.addCommand(sd.name, new ShellCommand(connection, sd));
            }
            return null;
        } catch (Throwable t) {
            throw RefreshCommand.<RuntimeException>sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
