/*
 * Recomputes the password-change dialog's new-password state on every insertion into or removal
 * from the watched document.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class NewPasswordDocumentListener implements DocumentListener {
	private PasswordChangeDialog dialog;
	
	public NewPasswordDocumentListener(PasswordChangeDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void changedUpdate(DocumentEvent e) {
		// Not applicable
	}

	@Override
	public final void insertUpdate(DocumentEvent e) {
		// Insert and remove share one update, so the state follows each edit either way.
		PasswordChangeDialog.updateNewPasswordState(dialog);
	}
	
	@Override
	public final void removeUpdate(DocumentEvent e) {
		PasswordChangeDialog.updateNewPasswordState(dialog);
	}
}
