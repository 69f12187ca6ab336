/*
 * Wraps an InputStream so that reads stop at a fixed length, and counts the bytes consumed through
 * this wrapper. A length of -1 means there is no bound; the underlying end of stream is then
 * reported as -1 rather than as an error. When the wrapped stream is a ByteSource, seek maps this
 * wrapper's position onto it; otherwise seek can only move forward by skipping. After close the
 * stream reference is null, so reads return -1 and remaining and length report 0.
 */
package archive;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class BoundedInputStream
    extends
    ByteSource
{

    private InputStream stream;

    /**
     * Total bytes this wrapper may deliver, or -1 for unbounded.
     */
    private long length;

    /**
     * Bytes consumed relative to this wrapper's own start, not the underlying stream's position.
     */
    private long position;

    private boolean open;


    public BoundedInputStream(
        final InputStream in,
        final long length )
    {
        this( in, 0, length );
    }


    private BoundedInputStream(
        final InputStream in,
        final long position,
        final long length )
    {
        this.stream = in;
        this.length = length;
        this.position = 0;
        this.open = true;
    }


    @Override
    public final long getPosition()
    {
        return this.position;
    }


    @Override
    public final boolean isSeekable()
    {
        if( this.stream instanceof ByteSource )
        {
            final ByteSource byteSource = (ByteSource) this.stream;
            return byteSource.isSeekable();
        }
        return false;
    }


    @Override
    public final long seek( final long position )
    {
        try
        {
            // Seeking to the current spot returns at once without touching the underlying stream.
            if( position == this.position ) return this.position;
            if( this.stream instanceof ByteSource )
            {
                final ByteSource byteSource = (ByteSource) this.stream;
                final long streamPosition = byteSource.getPosition();
                if( streamPosition < 0 )
                {
                    throw new IOException( "Invalid stream position: " + streamPosition );
                }
                // offset is the underlying position at which this wrapper's position 0 lies. For
                // example, underlying at 110 with the wrapper at 10 gives an offset of 100, so
                // seeking to 25 asks the underlying stream for 125 and stores whatever it reaches
                // minus 100.
                final long offset = streamPosition - this.position;
                final long available = this.length;
                // With a bound set, the target must be strictly below the length, so seeking to
                // exactly the length fails.
                if( (available != -1) && position >= available ) throw new IOException( "Attempt to seek past end of stream (size="
                    + this.length
                    + "): "
                    + position );
                this.position = byteSource.seek( offset + position ) - offset;
            }
            else
            {
                final long skip = position - this.position;
                // A non-seekable source can only advance, so the gap is skipped and added to the
                // position.
                if( skip < 0 ) throw new IOException( "Cannot seek backwards in underlying non-seekable stream" );
                StreamUtils.skip( this.stream, skip );
                this.position += skip;
            }
            return this.position;
        }
        catch( final Throwable t )
        {
            // Any failure, IOException included, escapes unchanged even though seek declares no
            // checked exception.
            throw sneakyThrow( t );
        }
    }


    @Override
    public final int read(
        final byte returnedData[],
        int offset,
        int length )
        throws IOException
    {
        if( this.stream == null ) return -1;
        if( this.position == this.length ) return -1;
        // Clamps the request so it never crosses the bound; for example, with length 100, position
        // 90 and a request of 32, at most 10 bytes are read.
        if( (this.length != -1) && (this.position + length) > this.length )
        {
            length = (int) (this.length - this.position);
        }
        final int numBytesRead = StreamUtils.read( this.stream, returnedData, offset, length );
        // Reaching the underlying end before the bound means the data was short, so this is an
        // EOFException unless the stream is unbounded.
        if( numBytesRead == -1 )
        {
            if( this.length == -1 )
            {
                return -1;
            }
            throw new EOFException( "End of stream found (EOF). Attempting to read "
                + length
                + " byte(s). Read "
                + this.position
                + " byte(s) so far. Expected to read a total of "
                + this.length
                + " byte(s)" );
        }
        if( numBytesRead < -1 ) throw new IOException( "Underlying stream indicated it has read less than -1 bytes: "
            + numBytesRead );
        this.position += numBytesRead;
        return numBytesRead;
    }


    @Override
    public final int read()
        throws IOException
    {
        if( this.stream == null ) return -1;
        // The position only grows from 0, so with length -1 this check never matches and reads run
        // until the underlying stream ends.
        if( this.position == this.length ) return -1;
        final int data = this.stream.read();
        // The position advances only when a byte actually came back; -1 leaves it unchanged.
        if( data >= 0 )
        {
            this.position++;
        }
        return data;
    }


    @Override
    public final long remaining()
    {
        if( this.stream == null ) return 0;
        return (this.length - this.position);
    }


    @Override
    public final long length()
    {
        if( this.stream == null ) return 0;
        return this.length;
    }


    @Override
    public final long skipRemaining()
        throws IOException
    {
        final long remaining = this.remaining();
        // Returns 0 when nothing is left, and also when length is -1, because remaining is then
        // negative.
        if( remaining > 0 )
        {
            this.stream.skip( remaining );
            this.position = this.length;
            return remaining;
        }
        return 0;
    }


    @Override
    public final void close()
        throws IOException
    {
        // The open flag turns a second close into a no-op.
        if( this.open )
        {
            this.stream.close();
            this.stream = null;
            this.open = false;
        }
    }


    // rethrows checked exceptions without declaring them
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow(
        final Throwable t )
        throws T
    {
        throw (T) t;
    }
}
