/*
 * Splits one response stream into consecutive attachments. Each part starts with a 16-byte header:
 * version at byte 0 (must be 1), flags at 1, an 8-byte content size at 2 (-1 means chunked), a
 * 4-byte remaining-parts count at 10, and a 2-byte name length at 14. The UTF-8 name follows the
 * header. Each attachment reads directly from the shared stream, so it must be consumed or closed
 * before next() reads the following header. close drains the current part and every part still
 * pending.
 */
package archive;

import arc.message.DimeRecord;
import arc.network.ExEOS;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class ResponseReader
  implements PartSource
{
  private InputStream input;
  /**
   * -1 means no header has been read yet, so hasNext is true before the first part. After that it
   * holds the count from the most recent header.
   */
  private int         remaining;
  private List        pending;
  /** Reused buffer for container headers. */
  private byte[]      header;
  
  private boolean cancelled = false;
  
  /** Current attachment. */
  private Attachment current;
  private ProgressListener metadata;

  public ResponseReader(InputStream input)
  {
    // Closing a part must not close (or drain) the message stream the following parts come from.
    this.input   = new KeptOpen(input);
    remaining = -1; // unknown
    pending   = null;
    // Sized to the fixed header; it is also reused for names of up to 16 bytes.
    header    = new byte[16];
    current   = null;
    metadata  = null;
  }

  @Override
  public final boolean hasNext()
  {
    if (remaining == -1) {
      return true;
    } else if (remaining > 0) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public final Attachment next()
  {
    try
    {
      if (hasNext())
      {
        // Read the container header
        readFully(header, 16);
        // Parse it
        byte  version = ByteUtils.getByte(header, 0);
        if (version != 1) throw new Exception(new StringBuilder("Unsupported network protocol version (").append(version).append(") received from server.").toString());
        byte  flags   = ByteUtils.getByte(header, 1);
        long  size    = ByteUtils.getLong(header,  2);
        // Overwritten by each header, so the server's count in the last part read decides whether
        // hasNext stays true.
        remaining     = ByteUtils.getInt(header, 10);
        short namelen = ByteUtils.getShort(header, 14);
        String name;
        if (namelen == 0)
        { // No name given
          name = "content/unknown";
        }
        else
        {
          // The header bytes have already been parsed, so a short name can overwrite them. Longer
          // names get their own array.
          byte[] namebuf = namelen <= header.length ? header : new byte[namelen]; 
          readFully(namebuf, namelen);
          name = new String(namebuf, 0, namelen, "UTF-8");
        }
        // Use appropriate input stream
        ByteSource    strm  = size == -1L ?
                                  new ContentWrapper(new ChunkedStream(input)) :
                                  new BoundedInputStream(input, size);
        // Flag 1 passes the content through unchanged; 3 makes Attachment wrap it in an
        // InflaterInputStream when bit 0 of flags is set.
        int           flag = 1;
        if ((flags & 0x01) == 0x01)
        { // Need to inflate stream
          flag = 3;
        }
        Attachment attachment = new Attachment(1, name, strm, flag);
        current = attachment;
        return current;
      } else {
        return null;
      }
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }

  
  /**
   * Loops because a single read may return fewer bytes than asked for. Reaching the end of the
   * stream before length bytes throws ExEOS.
   */
  private void readFully(byte[] buffer, int length)
    throws IOException
  {
    int offset = 0;
    int read   = 0;
    
    while (offset < length)
    {
      read = input.read(buffer, offset, length - offset);
      if (read == -1)
      {
        throw new ExEOS();
      }
      offset += read;
    }
  }

  @Override
  public final int remaining()
  {
    return remaining;
  }
  
  @Override
  public final void setFinished(boolean v)
  {
	cancelled  = v;
  }
  
  @Override
  public final boolean isFinished()
  {
	return cancelled;
  }
  
  // Drain the remainder of the container
  @Override
  public final void close()
    throws DimeRecord.ExInvalidDIMEFormat, IOException
  {
    // Closing the current attachment reads off its unread bytes, so the next header read starts at
    // the right offset.
    if (current != null)
    {
      current.close();
    }
    Attachment a;
    // next() returns null once a header reports zero remaining, and every part before that is
    // opened and drained.
    while ((a = next()) != null)
    {
      a.close();
    }
  }

  /** The message stream, which close() leaves open. */
  private static final class KeptOpen extends FilterInputStream
  {
    KeptOpen(InputStream input)
    {
      super(input);
    }

    public void close()
    {
    }
  }

  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }
}
