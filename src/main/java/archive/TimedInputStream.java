/*
 * Stream over a ByteSource, passed with a Checksum to FilteredInput, that times each read
 * returning data and stores the Clock.nanoTime difference in the TimingRecord's elapsed field.
 * Unlike TimedFileInputStream, a filter does not turn timing off; only a null record does.
 */
package archive;

import java.io.IOException;

public final class TimedInputStream
    extends
    FilteredInput
{

    private TimingRecord timing;


    public TimedInputStream(
        final ByteSource in,
        final Checksum filter,
        final TimingRecord rec )
    {
        super( in, filter );
        this.timing = rec;
    }


    @Override
    public final int read()
        throws IOException
    {
        if( this.timing == null ) return super.read();
        else
        {
            final long duration = Clock.nanoTime();
            final int data = super.read();
            if( data >= 0 )
            {
                timing.elapsed = (Clock.nanoTime() - duration);
            }
            return data;
        }
    }


    @Override
    public final int read(
        final byte[] buf,
        final int off,
        final int len )
        throws IOException
    {
        if( this.timing == null ) return super.read( buf, off, len );
        else
        {
            final long duration = Clock.nanoTime();
            final int data = super.read( buf, off, len );
            // A result of 0 or -1 leaves elapsed untouched, so it keeps the last productive read.
            if( data > 0 )
            {
                timing.elapsed = (Clock.nanoTime() - duration);
            }
            return data;
        }
    }

}
