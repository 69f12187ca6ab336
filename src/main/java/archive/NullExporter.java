/*
 * Exporter that discards content: writeTo drains the source into a null output stream, ignores the
 * target path, and count and size are one.
 */
package archive;

import arc.streams.StreamCopy;

import java.io.IOException;

public final class NullExporter implements Exporter {

	@Override
	public final void finish()
	{
	}

	@Override
	public final int getCount()  {
		return 1;
	}

	@Override
	public final void writeTo(ByteSource content, String targetPath)
			throws IOException  {
		StreamCopy.copy(content, NullOutputStream.DEFAULT);
	}

	@Override
	public final int getSize()  {
		return 1;
	}

}
