package archive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the owner dialog with result 1 (log in) when the login button fires.
 */
final class LoginButtonListener
    implements ActionListener
{

    private LoginDialog owner;

    LoginButtonListener( LoginDialog v )
    {
        owner = v;
    }

    @Override
    public final void actionPerformed( ActionEvent event )
    {
        LoginDialog.close( owner, 1 );
    }
}
