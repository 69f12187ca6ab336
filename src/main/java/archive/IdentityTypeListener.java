/*
 * Applies the newly selected login method to the dialog; the item must be an AuthIdentity, and
 * deselection events are ignored.
 */
package archive;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class IdentityTypeListener implements ItemListener {
    private LoginDialog view;

    IdentityTypeListener(LoginDialog v) {
        view = v;
    }

    @Override
    public final void itemStateChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            AuthIdentity lid = (AuthIdentity) evt.getItem();
            LoginDialog.applyLoginMethod(view, lid);
        }
    }

}
