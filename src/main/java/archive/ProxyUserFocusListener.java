/*
 * Selects all text in the login dialog's proxy user field when it gains focus, so new input
 * replaces it; focus loss is ignored.
 */
package archive;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class ProxyUserFocusListener implements FocusListener {

    private LoginDialog view;

    ProxyUserFocusListener(LoginDialog view) {
        this.view = view;
    }

    @Override
    public final void focusGained(FocusEvent e) {
        view.proxyUserField.selectAll();
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

}
