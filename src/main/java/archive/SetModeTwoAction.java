package archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches the owner dialog to mode 2 whenever the bound control fires.
 */
final class SetModeTwoAction
    implements ActionListener
{

    private LoginDialog owner;

    SetModeTwoAction( LoginDialog v )
    {
        owner = v;
    }

    @Override
    public final void actionPerformed( ActionEvent event )
    {
        LoginDialog.close( owner, 2 );
    }
}
