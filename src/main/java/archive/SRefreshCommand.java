/*
 * Implements srefresh. It runs ConnectionManager.runSession on the client's session, then has
 * ClientController rebuild the shell's command table; it ignores any arguments and returns null.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

final class SRefreshCommand implements Command {
    private ClientController client;

    SRefreshCommand(ClientController t) {
        this.client = t;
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
        ConnectionManager.runSession(client.session);
        client.initCommands();
        return null;
    }
}
