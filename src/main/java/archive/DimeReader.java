/*
 * Reads DIME records one at a time from a data stream and returns each as an Attachment whose body
 * streams that record's payload. hasNext and next share firstRecord and currentRecord: the first
 * record must carry the message-begin flag, and iteration stops after a record flagged as message
 * end. close drains the current record, then reads and closes each record still left, so the
 * stream ends up past the envelope. The remaining count starts at -1 and only goes down, and the
 * finished flag is only stored for callers.
 */
package archive;

import arc.message.DimeRecord;
import arc.message.DimeRecord;
import arc.network.ExIO;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads a DIME envelope and parses it into MIME constituent parts.
 *
 */

public final class DimeReader implements PartSource {

	public DimeReader(DataInputStream stream) {
		super();
		this.stream = stream;
	}

	@Override
	public boolean hasNext() {
		if (stream == null)
			return false;

		// Before any record has been read there is nothing to inspect yet, so a non-null stream is
		// assumed to hold at least one record.
		if (firstRecord)
			return true;

		if (currentRecord == null)
			return false;

		if (currentRecord.messageEnd)
			return false;

		return true;
	}

	/**
	 * Returns the next part in the DIME envelope.
	 */

	@Override
	public Attachment next() throws DimeRecord.ExInvalidDIMEFormat, IOException {
		if (!hasNext())
			return null;

		try {
			currentRecord = new DimeRecord(stream);
		} catch (IOException e) {
			// Clearing the flag on a failed read means that a failure on the very first record
			// leaves currentRecord null, so hasNext then reports false instead of retrying.
			firstRecord = false;
			throw new ExIO(e.getMessage());
		}

		if (firstRecord) {
			if (!currentRecord.messageBegin) {
				throw new DimeRecord.ExInvalidDIMEFormat("Expected beginning of DIME record.");
			}

			firstRecord = false;
		}

		// Type-name format codes map to part types: 1 and 2 pass through, 4 becomes type 1 with a
		// generic binary media type, and 0 and 3 are rejected, while any other code passes through
		// unchanged.
		int type = currentRecord.typeT;
		String mediaType = currentRecord.type;

		// record type name formats
		switch (type) {
		case 0:
			throw new DimeRecord.ExInvalidDIMEFormat("The first chunk of a record cannot be of type UNCHANGED.");

		case 1:
			type = 1;
			break;

		case 2:
			type = 2;
			break;

		case 3:
			throw new DimeRecord.ExInvalidDIMEFormat("Payloads of unknown type not supported.");

		case 4:
			type = 1;
			mediaType = "application/octet-stream";
			break;
		}

		Attachment part = new Attachment(type, mediaType, new DimeRecordInputStream(currentRecord));

		remaining--;

		return part;
	}

	@Override
	public void close() throws DimeRecord.ExInvalidDIMEFormat, IOException {
		if (currentRecord != null) {
			// The caller may not have read the whole payload, so it is drained before the next
			// record header can be read; a record flagged as message end is dropped so that
			// hasNext turns false.
			currentRecord.drain();
			if (currentRecord.messageEnd)
				currentRecord = null;
		}

		while (this.hasNext()) {
			Attachment part = this.next();
			part.close();
		}
	}

	private boolean firstRecord = true;
	private DataInputStream stream = null;
	private DimeRecord currentRecord = null;
	private Vector pendingParts = null;
	private int partCount = 0;
	private int remaining = -1;
	private boolean finished = false;
	private ProgressListener recordHandle = null;

	@Override
	public int remaining() {
		return remaining;
	}

	@Override
	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	@Override
	public boolean isFinished() {
		return finished;
	}
}
