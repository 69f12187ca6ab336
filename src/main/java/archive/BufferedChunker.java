/*
 * A Chunker over a ByteSource with a given size, adding nothing.
 */
package archive;

import java.io.IOException;

public final class BufferedChunker extends Chunker {

	public BufferedChunker(ByteSource seekableStream, int size) throws IOException
	{
		super(seekableStream, size);
	}
}
