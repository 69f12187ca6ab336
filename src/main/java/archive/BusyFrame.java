/*
 * Frame with a status bar along its bottom edge that shows a wait cursor while work runs. Callers
 * wrap work in beginBusy and endBusy, and a shared counter lets these pairs nest. The cursor is
 * set directly on the Swing event thread, or else handed to a queued CursorUpdater.
 */
package archive;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BusyFrame extends JFrame
{
	private int busyCount; // controls global cursor w/o nesting issues
	private Dimension savedSize;

	private JPanel rootPanel;
	private JLabel statusLabel;
	
	public BusyFrame()
	{
		Container content = getContentPane();

		//----------------------------------------------------------------------
		// Build Form
		//----------------------------------------------------------------------

		rootPanel = new JPanel(new BorderLayout());
		{
			{
				// Status bar is 24 pixels tall with a 4-pixel empty border on left and right; the
				// label sits at its west end.
				JPanel status = new JPanel(new GridBagLayout());
				status.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
				status.setPreferredSize(new Dimension(100, 24));
				{
					statusLabel = new JLabel();
					{
						GridBagConstraints c = new GridBagConstraints();
						c.weightx = 1.0;
						c.weighty = 1.0;
						c.anchor = GridBagConstraints.WEST;
						status.add(statusLabel, c);
					}
				}
				rootPanel.add(status, BorderLayout.SOUTH);
			}
		}
		content.add(rootPanel);

		//----------------------------------------------------------------------
		// Initial State
		//----------------------------------------------------------------------

		busyCount = 0;
		savedSize = null;
	}

	//----------------------------------------------------------------------
	// Own Methods
	//----------------------------------------------------------------------

	public final synchronized void beginBusy()
	{
		// Post-increment: only the call that finds the count at 0 sets the wait cursor, so begin,
		// begin, end keeps it showing until the second end.
		if (busyCount++ == 0)
		{
			applyCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	public final synchronized void endBusy()
	{
		// Each call must follow a matching beginBusy; the default cursor returns only when the
		// count falls back to 0.
		if (--busyCount == 0)
		{
			applyCursor(Cursor.getDefaultCursor());
		}
	}

	private void applyCursor(Cursor cursor)
	{
		// On the event thread the cursor is set at once and onCursorChanged is not called; from
		// any other thread CursorUpdater sets it later and does call onCursorChanged.
		if (SwingUtilities.isEventDispatchThread())
		{
			setCursor(cursor);
		}
		else
		{
			try
			{
				SwingUtilities.invokeLater(new CursorUpdater(this, cursor));
			} catch (Throwable ex)
			{
			}
		}
	}

	public void onCursorChanged(boolean isWaitCursor)
	{

	}

}
