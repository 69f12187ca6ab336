package archive;

import arc.mf.client.gui.PasswordChangeDialog;
import arc.mf.client.gui.PasswordChangeDialog.Action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Turns a button press into a CANCEL action on the password dialog.
 */
public final class CancelActionListener implements ActionListener {
	
	/** The dialog. */
	private PasswordChangeDialog dialog;

	/**
	 * Instantiates a new cancel action listener.
	 *
	 * @param dialog the dialog
	 */
	public CancelActionListener(PasswordChangeDialog dialog) {
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {				
		PasswordChangeDialog.performAction(dialog, Action.CANCEL);			
	}
}
