package archive;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Writes the archive format sequentially to a plain output stream: the same header, entry and
 * CRC records as RandomAccessArchiveWriter, without an index, so every entry needs a known length.
 */
public class EntryWriter extends ArchiveWriter {
	private final ArchiveDataStream sink;
	private final int blockSize;
	private final String comment;
	private boolean headerWritten;
	private long entrySize = -1L;

	/**
	 * @param out Underlying output stream.
	 * @param blockSize Positive to deflate the entries.
	 * @param comment Optional comment for the archive header.
	 * @param closeOut Not used; the stream is closed by reset().
	 */
	public EntryWriter(OutputStream out, int blockSize, String comment, boolean closeOut) {
		this.blockSize = blockSize <= 0 ? 0 : blockSize;
		this.sink = new ArchiveDataStream(out, this.blockSize);
		this.comment = comment;
	}

	private void writeHeader() throws IOException {
		if (headerWritten) return;
		sink.writeLong(132623518077183L);
		sink.writeInt(2);
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.ENGLISH);
		sink.writeString(df.format(Clock.now()));
		sink.writeString(comment == null ? "" : comment);
		sink.writeInt(blockSize);
		// No index in a sequential archive.
		sink.writeLong(-1L);
		headerWritten = true;
	}

	@Override
	public void begin(String id, String timeStamp, long bytes) throws IOException {
		if (bytes < 0) {
			throw new IOException("Example Archive Format only supports entries of a known size. Cannot add " + timeStamp);
		}
		writeHeader();
		sink.writeLong(280379743338240L);
		sink.writeString(timeStamp);
		sink.writeString(id);
		sink.stream.write(0);
		sink.position += 1L;
		sink.writeLong(bytes);
		entrySize = bytes;
		sink.bytesWritten = 0L;
		sink.limit = bytes;
		sink.checksum.reset();
		if (sink.deflater != null) {
			sink.deflating = true;
			sink.deflater.reset();
		}
	}

	@Override
	public OutputStream openStream() {
		return sink;
	}

	@Override
	public void closeStream() throws IOException {
		sink.limit = -1L;
		if (sink.deflating) {
			sink.deflater.finish();
			sink.drainDeflater();
			sink.deflating = false;
		}
		if (sink.bytesWritten != entrySize) {
			throw new IOException("Insufficient data written for archive entry. Expected " + entrySize
					+ " byte(s), " + sink.bytesWritten + " byte(s) written");
		}
		sink.writeLong(280379743338241L);
		sink.writeLong(sink.checksum.getValue());
	}

	/**
	 * Finishes the archive (the header too, when no entry was written) and closes the stream.
	 */
	@Override
	public void reset() throws IOException {
		writeHeader();
		sink.writeLong(-1L);
		sink.close();
	}
}
