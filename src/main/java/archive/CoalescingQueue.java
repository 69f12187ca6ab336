/*
 * Delivers chart events to a sink on the Swing event thread. A call already on that thread goes
 * straight to the sink. Other threads append to a shared pending list, where an event may first
 * merge with the last entry, and schedule this queue with invokeLater. Each run hands over one
 * event and schedules itself again while events remain, so the scheduled flag stays true until the
 * list drains.
 */
package archive;

import java.util.LinkedList;

import javax.swing.SwingUtilities;

public final class
CoalescingQueue
    implements Runnable
{
    public
    CoalescingQueue(EventSink sink, boolean peekOnly)
    {
        this.sink = sink;
        scheduled = false;
        this.peekOnly = peekOnly;
    }

    public final void
    post(ChartEvent event, EventMerger merger)
    {
        if (SwingUtilities.isEventDispatchThread())
            sink.accept(event);
        else {
            boolean schedule;

        	synchronized (pending) {

                // Only the newest pending event is offered to the merger; a null result keeps that
                // event and appends the new one after it.
                if ( (merger != null)&& !pending.isEmpty() ) {
                    ChartEvent merge = merger.merge((ChartEvent) pending.peekLast(), event);

                    if (merge != null) {
                        pending.removeLast();
                        event = merge;
            		}
                }

                pending.add(event);

                // The flag allows only one queued run at a time, and invokeLater is called after
                // the lock is released.
                if (!scheduled) {
                    schedule = true;
                    scheduled = true;
                }
                else
                    schedule = false;
            }

            if (schedule)
                SwingUtilities.invokeLater(this);
        }
    }

    @Override
    public final void
    run()
    {
        ChartEvent next = null;
        boolean reschedule = false;

        synchronized (pending) {

		    // With peekOnly set, an event is taken only when one is pending.
		    if (peekOnly) {
	            if (!pending.isEmpty())
			        next = (ChartEvent) pending.remove(0);
		    } else
	    		next = (ChartEvent) pending.remove(0);

    		if (pending.isEmpty())
                scheduled = false;
            else
                reschedule = true;
    	}

	    // The sink is called outside the lock, so posting threads are not held up while it runs.
	    if (next != null)
	        sink.accept(next);

		if (reschedule)
			SwingUtilities.invokeLater(this);
    }

    private EventSink sink;
    private LinkedList pending = new LinkedList();
    private boolean scheduled;
    private boolean peekOnly;
}
