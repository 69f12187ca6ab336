/*
 * On any item change, selected or deselected, recomputes the dialog's security warnings from the
 * current transport, both checkbox states and the trust store, and then refreshes the dialog
 * state.
 */
package archive;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class AuthChangeListener
    implements ItemListener
{

    private LoginDialog owner;

    AuthChangeListener( LoginDialog v )
    {
        owner = v;
    }

    @Override
    public final void itemStateChanged( ItemEvent event )
    {
        owner.updateSecurityWarnings( owner.getTransport(),
                  owner.allowUntrustedCheck.isSelected(),
                  owner.useCertificatesCheck.isSelected(),
                  owner.getTrustStore() );

        LoginDialog.refreshState( owner );
    }
}
