/*
 * Selects all text in the login dialog's password field when it gains focus, so typing replaces
 * it; losing focus does nothing.
 */
package archive;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class PasswordFocusListener implements FocusListener {

    private LoginDialog view;

    PasswordFocusListener(LoginDialog view) {
        this.view = view;
    }

    @Override
    public final void focusGained(FocusEvent e) {
        view.passwordField.selectAll();
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

}
