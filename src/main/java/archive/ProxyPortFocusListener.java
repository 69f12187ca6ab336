/*
 * Selects all text in the login dialog's proxy port field when it gains focus, so new input
 * replaces it; focus loss is ignored.
 */
package archive;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class ProxyPortFocusListener implements FocusListener {

    private LoginDialog view;

    ProxyPortFocusListener(LoginDialog view) {
        this.view = view;
    }

    @Override
    public final void focusGained(FocusEvent e) {
        view.proxyPortField.selectAll();
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

}
