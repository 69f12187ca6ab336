/*
 * Selects all text in the login dialog's user field when it gains focus, so typing replaces it;
 * losing focus does nothing.
 */
package archive;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class SelectOnFocusListener implements FocusListener {

    private LoginDialog view;

    SelectOnFocusListener(LoginDialog view) {
        this.view = view;
    }

    @Override
    public final void focusGained(FocusEvent e) {
        view.userField.selectAll();
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

}
