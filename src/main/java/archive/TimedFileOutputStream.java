/*
 * FileOutputStream that, when given a TimingRecord, stores the duration of each write call in its
 * elapsed field, overwriting the previous value. Unlike the timed input streams, every write is
 * timed, and a null record makes writes pass straight through.
 */
package archive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class TimedFileOutputStream
    extends
    FileOutputStream
{
    private TimingRecord timing;


    public TimedFileOutputStream(
        final File file,
        final TimingRecord rec )
        throws FileNotFoundException
    {
        super( file );
        this.timing = rec;
    }


    @Override
    public final void write(
        final int b )
        throws IOException
    {
        if( this.timing == null ) super.write( b );
        else
        {
            final long duration = Clock.nanoTime();
            super.write( b );
            timing.elapsed = (Clock.nanoTime() - duration);
        }
    }


    @Override
    public final void write(
        final byte[] b,
        final int off,
        final int len )
        throws IOException
    {
        if( this.timing == null ) super.write( b, off, len );
        else
        {
            final long duration = Clock.nanoTime();
            super.write( b, off, len );
            // Even a zero-length write replaces elapsed with its own short duration.
            timing.elapsed = (Clock.nanoTime() - duration);
        }
    }
}
