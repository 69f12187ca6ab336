/*
 * Shows the dialog's Caps Lock indicator when a watched component gains focus while Caps Lock is
 * on, and hides the indicator whenever focus is lost.
 */
package archive;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusRefreshListener
    implements FocusListener
{

    private LoginDialog owner;

    FocusRefreshListener( LoginDialog v )
    {
        owner = v;
    }

    @Override
    public final void focusGained( FocusEvent event )
    {
        owner.setCapsLockVisible( LoginDialog.isCapsLockOn( owner ) );
    }

    @Override
    public final void focusLost( FocusEvent event )
    {
        owner.setCapsLockVisible( false );
    }
}
