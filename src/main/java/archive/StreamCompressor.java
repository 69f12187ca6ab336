/*
 * Deflate-compresses an input stream into an in-memory byte source, reusing output buffers from a
 * static pool shared across calls. compress takes a pooled buffer sized to half the stream's
 * available bytes (1000 available gives 500), deflates the stream into it and copies out only the
 * written bytes.
 */
package archive;

import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.zip.DeflaterOutputStream;

public final class StreamCompressor
{
	// Pool of reusable output buffers
	private static Stack bufferPool;

	static
	{
		bufferPool = new Stack();
	} // cctor

	public final static ByteSource compress( InputStream src ) throws IOException
	{
		byte[] compressedData;

		// Get an output stream
		ByteArrayBuffer buffer = acquireBuffer( (int)(0.5 * src.available()) );
		try
		{
			DeflaterOutputStream dst = new DeflaterOutputStream( buffer );
			StreamCopy.copy( src, dst );
			// Closing finishes the deflater, so every compressed byte is in the buffer before
			// count is read.
			dst.close();

			// Get data directly from buffer
			compressedData = new byte[ buffer.count ];
			System.arraycopy( buffer.data, 0, compressedData, 0, buffer.count );

			return new ByteArrayData( compressedData );
		}
		finally
		{
			// The result is already copied out, so the buffer can be pooled again even when
			// compression throws.
			releaseBuffer( buffer );
		}
	} // compress( InputStream )

	private synchronized static ByteArrayBuffer acquireBuffer( int size )
	{
		if( bufferPool.isEmpty() )
			return new ByteArrayBuffer( size );

		ByteArrayBuffer buffer = (ByteArrayBuffer)bufferPool.pop();
		buffer.count = 0;
		if( buffer.data.length < size )
			buffer.data = new byte[ size ];
		
		return buffer;
	} // acquireBuffer( int )
	
	private synchronized static void releaseBuffer( ByteArrayBuffer buffer )
	{
		bufferPool.push( buffer );
	} // releaseBuffer( ByteArrayBuffer )
} // class StreamCompressor
