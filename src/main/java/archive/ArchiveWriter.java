/*
 * Stores a typed, encoded byte payload in three steps that subclasses supply. write calls begin
 * with the type, encoding and the source's length, copies that many bytes from the source into the
 * stream returned by openStream, and then calls closeStream. reset does nothing unless a subclass
 * overrides it.
 */
package archive;

import arc.archive.ArchiveXmlOutput;
import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.OutputStream;

public abstract class
ArchiveWriter
{
    public abstract void
    begin(String type, String encoding, long length) throws ArchiveXmlOutput.ExInvalidType, IOException;

    public abstract OutputStream openStream();


	public abstract void
	closeStream() throws IOException;

    public void reset() throws IOException
    {
    }

	public final void
	write(String type, String encoding, ByteSource source) throws ArchiveXmlOutput.ExInvalidType, IOException
	{
		begin(type, encoding, source.getLength());
		StreamCopy.copy(source, openStream(), source.getLength());
		closeStream();
	}
}
