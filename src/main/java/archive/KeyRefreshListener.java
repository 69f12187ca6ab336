/*
 * Re-checks Caps Lock on every key press, release and typed character in a watched component and
 * shows or hides the dialog's indicator to match, so the indicator follows Caps Lock while the
 * user types.
 */
package archive;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class KeyRefreshListener
    implements KeyListener
{

    private LoginDialog owner;

    KeyRefreshListener( LoginDialog v )
    {
        owner = v;
    }

    @Override
    public final void keyPressed( KeyEvent event )
    {
        owner.setCapsLockVisible( LoginDialog.isCapsLockOn( owner ) );
    }

    @Override
    public final void keyReleased( KeyEvent event )
    {
        owner.setCapsLockVisible( LoginDialog.isCapsLockOn( owner ) );
    }

    @Override
    public final void keyTyped( KeyEvent event )
    {
        owner.setCapsLockVisible( LoginDialog.isCapsLockOn( owner ) );
    }
}
