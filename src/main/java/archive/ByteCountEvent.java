/*
 * Chart event of type 2 that carries a count of bytes moved, a time stamp and a rate, which the
 * graph panel scales into B/S, KB/S or MB/S.
 */
package archive;

public final class ByteCountEvent extends ChartEvent
{
    public ByteCountEvent(long bytes, long time, double rate)
    {
        super(2);
        this.bytes = bytes;
        this.time = time;
        byteRate = rate;
    }

    long bytes;
    long time;
    double byteRate;
}
