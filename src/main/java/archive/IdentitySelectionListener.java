/*
 * When an item is selected, looks up the server option named by the server box's current text. If
 * found, copies its fields into the transport box, port field, compression checkbox and proxy
 * checkbox, and then recomputes warnings and refreshes the dialog.
 */
package archive;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class IdentitySelectionListener
    implements ItemListener
{

    private LoginDialog owner;

    IdentitySelectionListener( LoginDialog v )
    {
        owner = v;
    }

    @Override
    public final void itemStateChanged( ItemEvent event )
    {
        // Deselection events are ignored, so each change of selection is handled once.
        if ( event.getStateChange() == ItemEvent.SELECTED )
        {
            ServerOption servOpt = LoginDialog.findServer( owner, owner.serverBox.getSelectedItem().toString() );

            // An unknown server name leaves every field unchanged.
            if ( servOpt != null )
            {
                owner.transportBox.setSelectedItem( servOpt.label );
                owner.portField.setText( servOpt.url );
                owner.compressCheck.setSelected( servOpt.enabled );
                owner.proxyCheck.setSelected( servOpt.secure );

                owner.updateSecurityWarnings( servOpt.label, servOpt.required, servOpt.deprecated, servOpt.hint );
                LoginDialog.refreshState( owner );
            }
        }
    }
}
