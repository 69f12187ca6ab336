/*
 * Each time the login dialog's window is activated, calls its focusEmptyField, so this runs on
 * every activation, not only the first.
 */
package archive;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogActivationListener extends WindowAdapter {
    private LoginDialog view;

    DialogActivationListener(LoginDialog view) {
        this.view = view;
    }

    @Override
    public final void windowActivated(WindowEvent e) {
        view.focusEmptyField();
    }
}
