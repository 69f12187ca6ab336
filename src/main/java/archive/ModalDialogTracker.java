/*
 * Keeps a modal dialog above its owner: while both are open the dialog sits in
 * WindowPlacement.openDialogs, and activating the owner raises every tracked dialog.
 */
package archive;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ModalDialogTracker extends WindowAdapter {
    
    public ModalDialogTracker(Window owner,
                              Dialog dialog) {
        super();
        this.owner = owner;
        this.dialog = dialog;
        this.owner.addWindowListener(this);
        this.dialog.addWindowListener(this);
        WindowPlacement.openDialogs.add(dialog);
        return;
    }
    
    /**
     * Fires when either window closes; it detaches from both and drops the dialog from the shared
     * stack.
     */
    public final void windowClosed(WindowEvent ev) {
        owner.removeWindowListener(this);
        dialog.removeWindowListener(this);
        WindowPlacement.openDialogs.remove(dialog);
        return;
    }
    
    public final void windowActivated(WindowEvent ev) {
        if (ev.getSource().equals(owner)) {
            WindowPlacement.bringDialogsToFront();
        }
    }
    
    private Window owner;
    private Window dialog;
    
}
