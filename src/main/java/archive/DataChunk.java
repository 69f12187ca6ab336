package archive;

import java.util.zip.CRC32;

/**
 * One chunk of an entry of a chunked archive: the entry it belongs to, its id, the sizes of its
 * header and data, and the data once read.
 */
public final class DataChunk {
	public final long lastChunkId;
	public final FileEntry file;
	public final long chunkId;
	/** Order of the chunk within its entry's stream. */
	public long sequence;
	/** The chunk this one follows. */
	public long start;
	public int headerLength;
	public int dataLength;
	public int memoLength;
	public boolean last;
	public long offset;
	public byte[] data;
	public boolean crcPending;
	public long expectedCrc;

	public DataChunk(long lastChunkId, FileEntry file, long chunkId) {
		this.lastChunkId = lastChunkId;
		this.file = file;
		this.chunkId = chunkId;
		this.sequence = chunkId;
		this.start = lastChunkId;
	}

	public void setSizes(int headerLength, int dataLength) {
		this.headerLength = headerLength;
		this.dataLength = dataLength;
	}

	public void setData(long offset, byte[] data, int length) {
		this.offset = offset;
		this.data = data;
		this.dataLength = length;
	}

	public boolean hasData() {
		return data != null;
	}

	public long computeCrc(CRC32 crc) {
		crc.update(data, 0, dataLength);
		return crc.getValue();
	}

	public boolean isTerminal() {
		return last;
	}
}
