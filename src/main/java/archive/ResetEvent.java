/*
 * Chart event of type 5; the graph panel clears its task name, counts and total when this event
 * arrives.
 */
package archive;

public final class ResetEvent extends ChartEvent
{
    public ResetEvent()
    {
        super(5);
    }
}
