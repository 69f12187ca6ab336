package archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the owner dialog with result 2 (cancel) when the cancel button fires.
 */
final class CancelButtonListener
    implements ActionListener
{

    private LoginDialog owner;

    CancelButtonListener( LoginDialog v )
    {
        owner = v;
    }

    @Override
    public final void actionPerformed( ActionEvent event )
    {
        LoginDialog.close( owner, 2 );
    }
}
