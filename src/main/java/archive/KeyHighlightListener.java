package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Every key event reapplies the highlight setting, so the highlight follows isHighlightEnabled
 * while the user types.
 */
public final class KeyHighlightListener implements KeyListener {	
	
	/** The dialog. */
	private PasswordChangeDialog dialog;
	
	/**
	 * Instantiates a new key highlight listener.
	 *
	 * @param dialog the dialog
	 */
	public KeyHighlightListener(PasswordChangeDialog dialog) {
		this.dialog = dialog;
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public final void keyPressed(KeyEvent e) {		
		dialog.setHighlighted(PasswordChangeDialog.isHighlightEnabled());
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	@Override
	public final void keyReleased(KeyEvent e) {		
		dialog.setHighlighted(PasswordChangeDialog.isHighlightEnabled());
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	@Override
	public final void keyTyped(KeyEvent e) {
		dialog.setHighlighted(PasswordChangeDialog.isHighlightEnabled());
	}
}
