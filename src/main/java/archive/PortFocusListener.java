/*
 * Selects the whole port text on focus, so typing replaces it, and refreshes the dialog state when
 * focus leaves.
 */
package archive;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class PortFocusListener implements FocusListener {

	private LoginDialog owner;

	PortFocusListener(LoginDialog v) {
		owner = v;
	}

	@Override
	public final void focusGained(FocusEvent event) {
		owner.portField.selectAll();
	}

	@Override
	public final void focusLost(FocusEvent event) {
		LoginDialog.refreshState(owner);
	}
}
