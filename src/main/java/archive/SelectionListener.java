/*
 * Reloads the LoginDialog's certificates whenever an item is selected in the control it listens
 * to; deselection events are ignored.
 */
package archive;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

// This inner class is used to update certificate selections

final class SelectionListener implements ItemListener
{
    SelectionListener(LoginDialog dialog)
    {
        this.owner = dialog;
    }

    @Override
    public final void itemStateChanged(ItemEvent event)
    {
        if (event.getStateChange() == ItemEvent.SELECTED) {
            owner.updateCertificates();
        }
    }

    private LoginDialog owner;
}
