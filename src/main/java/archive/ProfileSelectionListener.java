/*
 * When a certificate item is selected in the LoginDialog, records its key id as IdentityStore's
 * preferred alias and refreshes the dialog's state.
 */
package archive;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProfileSelectionListener implements ItemListener
{
    ProfileSelectionListener(LoginDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public final void itemStateChanged(ItemEvent event)
    {
        // Deselection events are ignored, so each change of selection acts only once.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            CertificateItem cert = (CertificateItem) event.getItem();
            IdentityStore.setPreferredAlias(cert.keyId);
            LoginDialog.refreshState(owner);
        }
    }

    private LoginDialog owner;
}
