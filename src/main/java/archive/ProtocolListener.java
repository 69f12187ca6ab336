/*
 * When a transport is selected, sets the port field to that transport's default, recomputes the
 * security warnings from the new transport and the current checkboxes, and refreshes the dialog.
 * HTTP gets 80, HTTPS gets 443 and any other transport gets 1967.
 */
package archive;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProtocolListener
    implements ItemListener
{

    private LoginDialog owner;

    ProtocolListener( LoginDialog v )
    {
        owner = v;
    }

    @Override
    public final void itemStateChanged( ItemEvent event )
    {
        if (event.getStateChange() == ItemEvent.SELECTED)
        {
            String transport = owner.transportBox.getSelectedItem().toString();

            if (transport.equals("HTTP"))
            {
                owner.portField.setText("80");
                // Only HTTP clears a shown error and enables a disabled login button; other
                // transports leave that state as it is.
                if (!owner.loginButton.isEnabled())
                {
                    owner.clearError();
                    owner.loginButton.setEnabled(true);
                }
            }
            else if (transport.equals("HTTPS"))
            {
                owner.portField.setText("443");
            }
            else
            {
                owner.portField.setText("1967");
            }

            owner.updateSecurityWarnings(transport,
                owner.allowUntrustedCheck.isSelected(),
                owner.useCertificatesCheck.isSelected(),
                owner.getTrustStore() );

            LoginDialog.refreshState( owner );
        }
    }
}
