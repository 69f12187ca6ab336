/*
 * Shell command that reconnects the session it was given; any arguments are ignored.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

public final class ReconnectCommand implements Command {

    private ServerSession session;

    public ReconnectCommand(ServerSession session) {
        this.session = session;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("reconnect: ");
        out.println("\tsynopsis:");
        out.println("\t\tLogs off the current session and displays the connection dialog.");
        out.println();
    }

    @Override
    public final String execute(Shell sh, String name, String args[],
            PrintStream out) {
        session.reconnect();
        // Returns no result string, unlike ServiceExecCommand, which returns the reply XML as
        // text.
        return null;
    }
}
