/*
 * Cursor over attachments: hasNext and next walk the parts, remaining reports how many are left,
 * close releases them, and a finished flag is kept for callers.
 */
package archive;

import arc.message.DimeRecord;

import java.io.IOException;

public interface PartSource {
	public abstract void close() throws DimeRecord.ExInvalidDIMEFormat, IOException;

	public abstract boolean hasNext();

	public abstract Attachment next() throws DimeRecord.ExInvalidDIMEFormat, IOException;

	public abstract int remaining();

	public abstract void setFinished(boolean bDone);

	public abstract boolean isFinished();
}
