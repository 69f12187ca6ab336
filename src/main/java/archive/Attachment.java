package archive;

import arc.archive.ArchiveXmlOutput;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.message.DimeRecord;
import arc.streams.StreamCopy;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Holds one named content stream with its size and content encoding. The stream belongs to this
 * object and is released by close().
 */
public class Attachment {
	private ByteSource stream;
	
	public long size;
	
	public String name;
	
	public int encoding;
	
	public Attachment(int encoding, String name, ByteSource stream) throws IOException
	{
		// Content encoding 1 leaves the stream unchanged.
		this(encoding, name, stream, 1);
	}
	
	public Attachment(int encoding, String name, ByteSource stream,
			int contentEncoding) throws IOException
	{
		this(encoding, name, stream, -1L, contentEncoding);
	}
	
	public Attachment(int encoding, String name, ByteSource stream,
			long size, int contentEncoding) throws IOException
	{
		// Encoding 2 compresses the source and 3 inflates it as it is read. Any other value keeps
		// the stream as given.
		switch (contentEncoding) {
		case 2:
			stream = StreamCompressor.compress(stream);
			break;
			
		case 3:
			stream = new ContentWrapper(new InflaterInputStream(stream));
			break;
		}
		
		this.stream = stream;
		this.size = size;
		if (this.stream != null) {
			this.stream.name = name;
			// A size of -1 means unknown. It is then taken from the stream, but only when a stream
			// exists.
			if (this.size == -1L)
				this.size = this.stream.length();
		}
		this.name = name;
		this.encoding = contentEncoding;
	}
	
	public ByteSource getStream() throws DimeRecord.ExInvalidDIMEFormat, IOException
	{
		return stream;
	}
	
	public void close() throws DimeRecord.ExInvalidDIMEFormat, IOException
	{
		if (stream != null)
		{
			if (stream != null)
			{
				try
				{
					/* Consume any remaining data before closing. */
					if (stream.available() > 0)
					{
						// Unread data is drained at most 1024 bytes per read. Draining stops when
						// nothing is reported available or read returns -1, and any error is
						// ignored so close still runs.
						final int BUF_SIZE = 1024;
						byte buffer[] = new byte[BUF_SIZE];
						int len;
						while (stream.available() > 0)
						{
							len = stream.available();
							if (len > BUF_SIZE)
								len = BUF_SIZE;
							if ((len = stream.read(buffer, 0, len)) == -1)
								break;
						}
					}
				}
				catch (Throwable e)
				{
					/* Fall through */
				}
			}
			// Clearing the field makes a second close() do nothing.
			stream.close(); stream = null;
		}
	}
	
  /** This method copies the contents of the Attachment to the specified
   *  output stream.
   *  
   *  @param out The output stream.
   *  @param cb The cancellation callback.
   */
  public final void writeTo(OutputStream out, Cancelable cb)
    throws ArchiveXmlOutput.ExInvalidType, ExTerminated, DimeRecord.ExInvalidDIMEFormat,
    		IOException, InterruptedException
  {
    try
    {
      copyTo(out, cb);
    } finally {
    }
  }

  /**
   * This method copies the contents of the attachment to the specified
   * output stream.
   * 
   * @param out The output stream.
   * @param cb The cancellation callback.
   */
  protected void copyTo(OutputStream out, Cancelable cb)
    throws ArchiveXmlOutput.ExInvalidType, ExTerminated, DimeRecord.ExInvalidDIMEFormat, IOException, InterruptedException
  {
    StreamCopy.copy(getStream(), out, cb);
  }
}
