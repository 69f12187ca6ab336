/*
 * Merges two consecutive byte-count events into one. The new event sums the byte counts and takes
 * the time and rate of the newer event. Any other pairing returns null, so the queue keeps both
 * events.
 */
package archive;

public final class
ByteCountMerger
    implements EventMerger
{
    public
    ByteCountMerger(TransferGraphPanel panel)
    {
    }

    @Override
    public final ChartEvent
    merge(ChartEvent previous, ChartEvent next)
    {
        if (!(previous instanceof ByteCountEvent) || !(next instanceof ByteCountEvent))
            return null;
        ByteCountEvent first = (ByteCountEvent) previous;
        ByteCountEvent second = (ByteCountEvent) next;
        // For example, 100 bytes followed by 50 bytes gives one event of 150 bytes with the second
        // event's rate.
        return new ByteCountEvent(first.bytes + second.bytes, second.time, second.byteRate);
    }
}
