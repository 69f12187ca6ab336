/*
 * Turns the dialog's highlight on when the watched component gains focus, provided the dialog
 * class reports highlighting enabled, and off whenever focus is lost.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public final class FocusHighlightListener implements FocusListener {

	private PasswordChangeDialog dialog;

	/**
	 * Instantiates a new focus highlight listener.
	 *
	 * @param dialog the dialog
	 */
	public FocusHighlightListener(PasswordChangeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void focusGained(FocusEvent e) {
		dialog.setHighlighted(PasswordChangeDialog.isHighlightEnabled());
	}

	@Override
	public final void focusLost(FocusEvent e) {		
		// Cleared regardless of the enabled setting.
		dialog.setHighlighted(false);
	}

}
