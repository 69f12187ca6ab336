/*
 * Asks for confirmation when the main window is closed and exits the application only when Yes is
 * chosen.
 */
package archive;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

final class CloseListener extends WindowAdapter
{
	private MainWindow owner;

	CloseListener(MainWindow caller)
	{
		super();

		owner = caller;
	}

	@Override
	public final void windowClosing(WindowEvent e)
	{
		int option = -1;

		option = JOptionPane.showOptionDialog(
				owner,
				"Do you wish to exit "+owner.appName+"?",
				"Confirm exit",
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				new String[] { "Yes", "No" },
				"No");

		// Index 0 is Yes; No, or closing the dialog (-1), leaves the window open.
		if (option == 0)
		{
			AppLauncher.exit(0);
		}
	}
}
