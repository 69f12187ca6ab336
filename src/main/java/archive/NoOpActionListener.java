/*
 * Action listener that ignores every action; the dialog given to its constructor is neither stored
 * nor used.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class NoOpActionListener implements ActionListener {

	public NoOpActionListener(PasswordChangeDialog dialog) {
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {		
		// No operation here
	}
}
