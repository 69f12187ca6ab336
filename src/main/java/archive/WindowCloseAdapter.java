package archive;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Passes the window closing event on to the login dialog.

final class WindowCloseAdapter extends WindowAdapter
{
    WindowCloseAdapter(LoginDialog owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    public final void windowClosing(WindowEvent event)
    {
        // Only closing is forwarded; other window events keep the empty defaults.
        LoginDialog.closeOnWindowEvent(owner, event);
    }

    private LoginDialog owner;
}
