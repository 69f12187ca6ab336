/*
 * Exposes one DIME record's payload as a ByteSource, delegating reads to the record and reporting
 * its recordLength as the length.
 */
package archive;

import arc.message.DimeRecord;
import arc.network.ExIO;

import java.io.IOException;

final class DimeRecordInputStream extends ByteSource {

	public DimeRecordInputStream(DimeRecord record) {
		super();
		this.record = record;
	}

	@Override
	public long length() {
		return record == null ? 0 : record.recordLength;
	}

	@Override
	public long position() {
		// Position is not tracked: it is -1 while a record is held and 0 after close.
		return record == null ? 0 : -1;
	}
    
	public void close() throws IOException {
		try {
			if (record != null) {
				// Draining consumes unread payload so that the stream sits at the next record, and
				// clearing the field makes a second close do nothing.
				record.drain();
				record = null;
			}
		} catch (Throwable e) {
			throw new IOException(e.getMessage());
		}
	}

	public int read() {
		return record.read();
	}

	public int read(byte buffer[], int offset, int length) throws ExIO {

		try {
			return record.read(buffer, offset, length);
		} catch (Throwable e) {
			throw new ExIO(e.getMessage());
		}
	}

	private DimeRecord record;
};
