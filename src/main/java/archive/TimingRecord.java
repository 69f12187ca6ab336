/*
 * Pairs a Message with the last duration the timed streams recorded.
 */
package archive;

public final class TimingRecord
{

    private Message source;

    long elapsed;


    public TimingRecord(
        final Message msg )
    {
        this.source = msg;
    }
}
