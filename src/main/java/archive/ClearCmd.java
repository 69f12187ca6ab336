/*
 * Shell command that empties the terminal's console buffer and then blanks the visible text.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;

import javax.swing.SwingUtilities;

public final class ClearCmd implements Command {

    private TerminalFrame terminal;

    public ClearCmd(TerminalFrame terminal) {
        this.terminal = terminal;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("clear: ");
        out.println("\tsynopsis:");
        out.println("\t\tClears the terminal display.");
        out.println();
    }

    @Override
    public final String execute(Shell shell, String lineStr, String[] args, PrintStream out) {

        TerminalFrame terminal = this.terminal;
        // The buffer is cleared at once on the calling thread, before the display refresh, which
        // may run later.
        terminal.consoleBuffer.buffer.clear();

        // The display must be refreshed on the Swing event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            terminal.clearText();
        } else {
            // From any other thread the refresh is queued with invokeLater, so execute returns
            // before the screen is cleared.
            SwingUtilities.invokeLater(new ClearTextTask(terminal));
        }

        // A null result means the command produces no output value.
        return null;
    }
}
