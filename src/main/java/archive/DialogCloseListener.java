package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the window goes through the password dialog's own closing handler.
 */
public final class DialogCloseListener extends WindowAdapter {
	
	/** The dialog. */
	private PasswordChangeDialog dialog;

	/**
	 * Instantiates a new dialog close listener.
	 *
	 * @param dialog the dialog
	 */
	public DialogCloseListener(PasswordChangeDialog dialog) {
		super();
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
	 */
	@Override
	public final void windowClosing(WindowEvent e) {				
		PasswordChangeDialog.handleWindowClosing(dialog, e);
	}
}
