/*
 * Centres a window over its parent, or over the screen when there is no parent, keeps it on
 * screen, and tracks open modal dialogs so they can be raised above their owners.
 */
package archive;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Iterator;
import java.util.Stack;

/**
 * Utility class for placing windows at centred positions.
 * 
 *
 */
public final class  WindowPlacement {
    
    public static void centerWindow(Window parent,
                                    Window window, int padding) {
        Dimension screenSize;
        int px, py, pw, ph;
        screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (parent == null) {
            px = py = 0;
            pw = screenSize.width;
            ph = screenSize.height;
        } else {
            px = parent.getX();
            py = parent.getY();
            pw = parent.getWidth();
            ph = parent.getHeight();
        }
        // Centre first, then clamp to the screen; a window wider than the screen ends at x = 0.
        // Example: parent at x 1500 and 600 wide on a 1920-wide screen, window 800 wide: 1500 +
        // (600 - 800) / 2 = 1400, which overflows, so x becomes 1920 - 800 = 1120.
        px += (pw - window.getWidth()) / 2;
        py += (ph - window.getHeight()) / 2;
        if (px + window.getWidth() > screenSize.width) {
            px = screenSize.width - window.getWidth();
        }
        if (px < 0) {
            px = 0;
        }
        if (py + window.getHeight() > screenSize.height) {
            py = screenSize.height - window.getHeight();
        }
        if (py < 0) {
            py = 0;
        }
        window.setLocation(px, py);
        registerModalDialog(parent, window);
    }
    
    private static synchronized void registerModalDialog(Window parent,
                                                         Window window) {
        // Only modal Dialogs with a non-null parent get a ModalDialogTracker.
        if (!(window instanceof Dialog)) {
            return;
        }
        Dialog dialog = (Dialog) window;
        if (!dialog.isModal()) {
            return;
        }
        if (parent != null) {
            new ModalDialogTracker(parent, dialog);
        }
        return;
    }
    
    static synchronized void bringDialogsToFront() {
        Window window;
        // Raises dialogs in stack order, so the most recently opened ends up in front.
        for (Iterator i=openDialogs.iterator(); i.hasNext();) {
            window = (Window) i.next();
            window.toFront();
        }
    }
    
    static Stack openDialogs = new Stack();
    
}
