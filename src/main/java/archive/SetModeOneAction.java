package archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches the owner dialog to mode 1 whenever the bound control fires.
 */
final class SetModeOneAction
    implements ActionListener
{

    private LoginDialog owner;

    SetModeOneAction( LoginDialog v )
    {
        owner = v;
    }

    @Override
    public final void actionPerformed( ActionEvent event )
    {
        LoginDialog.close( owner, 1 );
    }
}
