/*
 * Responds to the LoginDialog's use-certificates check box: checking it shows the certificate
 * fields and reloads certificates when a source is set, while unchecking it empties the
 * certificate box, hides the fields and refreshes the dialog.
 */
package archive;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

// Reacts to the certificate check box being toggled.

final class LoggingToggleListener implements ItemListener
{
    LoggingToggleListener(LoginDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public final void itemStateChanged(ItemEvent event)
    {
        // Reads the box's current state rather than the event, so the result depends only on
        // whether the box is checked.
        if (owner.useCertificatesCheck.isSelected()) {
            LoginDialog.showCertificateFields(owner, true);
            if (owner.getCertificateSource() != null) {
                owner.updateCertificates();
            }
        } else if (!owner.useCertificatesCheck.isSelected()) {
            owner.certificateBox.removeAllItems();
            LoginDialog.showCertificateFields(owner, false);
            LoginDialog.refreshState(owner);
        }
    }

    private LoginDialog owner;
}
