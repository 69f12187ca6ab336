/*
 * Input over a file that, when given a TimingRecord and no Checksum, times each read that returns
 * data with Clock.nanoTime and stores the difference in the record's elapsed field. Each
 * measurement overwrites the previous one rather than adding to it.
 */
package archive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class TimedFileInputStream
    extends
    CycleContext
{

    private TimingRecord timing;

    private Checksum filter;


    public TimedFileInputStream(
        final File file,
        final TimingRecord rec,
        final Checksum filter )
        throws FileNotFoundException
    {
        super( file );
        this.timing = rec;
        this.filter = filter;
    }


    @Override
    public final int read()
        throws IOException
    {
        // A non-null filter turns timing off, as does a null record.
        if( (this.timing == null) || (this.filter != null) ) return super.read();
        else
        {
            final long duration = Clock.nanoTime();
            final int data = super.read();
            // A single-byte read is timed only when a byte came back, so end of stream leaves
            // elapsed unchanged.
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
    {
        if( (this.timing == null) || (this.filter != null) ) return super.read( buf, off, len );
        else
        {
            final long duration = Clock.nanoTime();
            final int data = super.read( buf, off, len );
            // A bulk read is timed only when at least one byte arrived, so a result of 0 or -1
            // keeps the earlier value.
            if( data > 0 )
            {
                timing.elapsed = (Clock.nanoTime() - duration);
            }
            return data;
        }
    }

}
