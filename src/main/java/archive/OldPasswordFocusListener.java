package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Selects all text on focus gain, so typing replaces the old value.
 */
public final class OldPasswordFocusListener implements FocusListener {
	
	/** The dialog. */
	private PasswordChangeDialog dialog;


	/**
	 * Instantiates a focus listener for the old password field.
	 *
	 * @param dialog the dialog
	 */
	public OldPasswordFocusListener(PasswordChangeDialog dialog) {
		this.dialog = dialog;
	}


	/*
	 * (non-Javadoc)
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	@Override
	public final void focusGained(FocusEvent e) {
		PasswordChangeDialog.getOldPasswordField(dialog).selectAll();
	}

		/*
		 * (non-Javadoc)
		 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
		 */
		@Override
		public final void focusLost(FocusEvent e) {
		}
}
