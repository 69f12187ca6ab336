/*
 * Swing progress-bar UI delegate that paints the bar's text in black over both the filled and
 * unfilled parts.
 */
package archive;

import arc.mf.client.gui.PasswordChangeDialog;

import java.awt.Color;

import javax.swing.plaf.basic.BasicProgressBarUI;

public final class BlackProgressBarUI extends BasicProgressBarUI {

	/**
	 * The dialog argument is accepted but not stored.
	 */
	public BlackProgressBarUI(PasswordChangeDialog dialog) {
	}

	@Override
	protected final Color getSelectionForeground() {
		return Color.BLACK;
	}
	
	@Override
	protected final Color getSelectionBackground() {
		return Color.BLACK;
	}
}
