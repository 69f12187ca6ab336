/*
 * Receives chart events; CoalescingQueue calls accept on the Swing thread and ignores the returned
 * flag.
 */
package archive;

public abstract interface  EventSink
{
    public abstract boolean
    accept(ChartEvent event);
}
