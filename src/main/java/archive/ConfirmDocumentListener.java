/*
 * Recomputes the password-change dialog's password state whenever text is inserted into or removed
 * from the watched document.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class ConfirmDocumentListener implements DocumentListener {
	
	/** The dialog. */
	private PasswordChangeDialog dialog;

	
	public ConfirmDocumentListener(PasswordChangeDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Attribute changes leave the text as it was, so they are ignored.
	 */
	@Override
	public final void changedUpdate(DocumentEvent e) {
		
	}

	@Override
	public final void insertUpdate(DocumentEvent e) {
		PasswordChangeDialog.updatePasswordState(dialog);
	}
	
	@Override
	public final void removeUpdate(DocumentEvent e) {
		PasswordChangeDialog.updatePasswordState(dialog);
	}
}
