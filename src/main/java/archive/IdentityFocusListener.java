/*
 * Selects all domain field text when it gains focus. On focus loss it reloads the dialog's
 * providers, unless the selected login method has a type other than CREDENTIAL.
 */
package archive;

import arc.identity.LoginIdentity.Type;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class IdentityFocusListener implements FocusListener {

    private LoginDialog view;

    IdentityFocusListener(LoginDialog view) {
        this.view = view;
    }

    @Override
    public final void focusGained(FocusEvent e) {
        view.domainField.selectAll();
    }

    @Override
    public final void focusLost(FocusEvent e) {
        AuthIdentity id = view.getSelectedLoginMethod();
        // A null selection falls through and also reloads providers.
        if (id != null && id.identityType != Type.CREDENTIAL) {
            /* providers are only loaded without a method or for credentials */
            return;
        }
        view.loadProviders();
    }
}
