/*
 * Window listener for the password-change dialog that stores the dialog but does nothing on
 * activation; other window events keep WindowAdapter's empty defaults.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class WindowActivationListener extends WindowAdapter{
	
	/** The dialog. */
	private PasswordChangeDialog dialog;

	
	public WindowActivationListener(PasswordChangeDialog dialog) {
		super();
		this.dialog = dialog;
	}


	/*
	 * (non-Javadoc)
	 * @see java.awt.event.WindowAdapter#windowActivated(java.awt.event.WindowEvent)
	 */
	@Override
	public final void windowActivated(WindowEvent e) {		
	}	
}
