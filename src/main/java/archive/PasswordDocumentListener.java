/*
 * Updates the password-change dialog's password state after each insertion into or removal from
 * the watched document.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class PasswordDocumentListener implements DocumentListener {	
	private PasswordChangeDialog dialog;
	
	public PasswordDocumentListener(PasswordChangeDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Attribute-only changes do not alter the text, so no update is needed.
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
