/*
 * Runnable that sets a cursor on a BusyFrame and then tells the frame whether it was the wait
 * cursor; BusyFrame queues it when called off the event thread.
 */
package archive;

import java.awt.Cursor;

final class CursorUpdater implements Runnable
{
	private BusyFrame frame;
	private Cursor cursor;
	
	public CursorUpdater(BusyFrame frame, Cursor cursor)
	{
		this.frame  = frame;
		this.cursor = cursor;
	}

	@Override
	public final void run()
	{
		frame.setCursor(cursor);
		
		if (cursor.getType() == Cursor.WAIT_CURSOR)
		{
			frame.onCursorChanged(true);
		}
		else
		{
			frame.onCursorChanged(false);
		}
	}
}
