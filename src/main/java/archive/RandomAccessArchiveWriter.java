package archive;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import lombok.SneakyThrows;

/**
 * An archive writer for the archive format.
 *
 * The output stream must support random access. Entries may be added with an
 * unknown length (-1); the actual length is written back when the entry is
 * closed.
 */
public class RandomAccessArchiveWriter extends ArchiveWriter {

    private ArchiveDataStream sink;
    private int blockSize;
    private boolean entryOpen;
    private String comment;
    private long indexPos;
    private long[] offsets;
    private int offsetCount;
    private long entrySize;
    private long entryOffset;
    private long entryStart;
    private boolean randomAccess;

    /**
     * Construct a new RamdomAccessArchiveWriter.
     *
     * @param out
     *            Underlying output stream.
     * @param blockSize
     *            Data block size.
     * @param comment
     *            Optional, user-supplied comment.
     * @param _randomAccess
     *            Random access flag; the output stream must support random access
     *            in any case.
     *
     * @throws an
     *             Exception if the stream does not support random access.
     */
    @SneakyThrows
    public RandomAccessArchiveWriter(OutputStream out, int blockSize, String comment, boolean _randomAccess) {
        // Non-positive block sizes are normalized to 0 before reaching both the stream and the
        // archive header.
        if (blockSize <= 0) {
            blockSize = 0;
        }
        this.sink = new ArchiveDataStream(out, blockSize);
        this.comment = comment;
        this.blockSize = blockSize;
        this.entrySize = -1;
        this.entryOpen = false;
        this.indexPos = -1;
        // Entry offsets are buffered here. When 10000 accumulate, closeStream writes them out as
        // one index block and starts over.
        this.offsets = new long[10000];
        this.offsetCount = 0;
        // randomAccess stays false unless the stream is a SeekableOutput that reports random
        // access, and the constructor then throws, so any constructed writer has random access.
        if (sink.stream instanceof SeekableOutput) {
            this.randomAccess = ((SeekableOutput) sink.stream).isRandomAccess();
        }
        if (!randomAccess) {
            throw new Exception(
                    "Random access archive requested, but output stream does not support random access. Excpected LongOutputStream");
        }
    }

    @Override
    @SneakyThrows
    public final void begin(String id, String timeStamp, long bytes) {
        // An entry of unknown length (-1) needs random access so its length can be written back in
        // closeStream.
        if ((bytes == -1) && (!this.isRandomAccess())) {
            throw new Exception(
                    "Example Archive Format only supports entries of a known size. Cannot add " + timeStamp);
        }

        writeHeader();

        // Start a new entry
        entryOffset = this.sink.position;
        this.sink.writeLong(280379743338240L);
        this.sink.writeString(timeStamp);
        this.sink.writeString(id);
        // This byte bypasses the sink's own write, so position is advanced by hand to keep later
        // offsets correct.
        this.sink.stream.write(0);
        this.sink.position += 1L;
        this.entrySize = bytes;
        // entryStart is the position of the length field, which closeStream overwrites once the
        // size is known.
        if (bytes == -1 && isRandomAccess()) {
            entryStart = this.sink.position;
        }
        this.sink.writeLong(bytes);
        // An unknown length gets an effectively unbounded limit.
        long trueEntrySize = (bytes == -1) ? Long.MAX_VALUE : bytes;
        // Prepare the stream for the entry data
        this.sink.bytesWritten = 0L;
        // Counters and checksum are reset after the entry header, so only entry data counts toward
        // bytesWritten and the CRC.
        this.sink.limit = trueEntrySize;
        this.sink.checksum.reset();
        if (this.sink.deflater != null) {
            this.sink.deflating = true;
            this.sink.deflater.reset();
        }
    }

    /**
     * Writes the archive header once, before the first entry or, for an archive without
     * entries, at reset.
     */
    private void writeHeader() throws IOException {
        // entryOpen is never reset, so it marks that the archive header has been written and
        // limits that header to the first begin (or to reset, when no entry was begun).
        if (!this.entryOpen) {
            // Archive header, written once
            this.sink.writeLong(132623518077183L);
            this.sink.writeInt(2);
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss Z", Locale.ENGLISH);
            this.sink.writeString(df.format(Clock.now()));
            if (comment == null) {
                this.sink.writeString("");
            } else {
                this.sink.writeString(comment);
            }
            this.sink.writeInt(this.blockSize);
            // indexPos marks the -1 placeholder that the first index block's position is later
            // written over.
            this.indexPos = this.sink.position;
            this.sink.writeLong(-1L);
            this.entryOpen = true;
        }

    }

    /**
     * Is this a random access archive?
     *
     * @return <pre>true</pre> if this is a random access archive.
     */
    public boolean isRandomAccess() {
        return randomAccess;
    }

    /**
     * Called before seeking to the requested offset in this archive's data
     * stream. This implementation always throws; subclasses may override it.
     *
     * @param offset
     *            Seek location.
     *
     * @throws IOException
     *             always, in this implementation.
     */
    protected void seek(long offset) throws IOException {
        // flushAndSeek calls this first, so unknown-length entries and index blocks need a
        // subclass that overrides it without throwing.
        throw new IOException("Cannot seek - not a random access archive.");
    }

    /**
     * Flush any buffered data and seek to the specified location in the archive's
     * data stream.
     *
     * @param offset
     *            Seek location.
     */
    private void flushAndSeek(long offset) throws IOException {
        // Buffered data is flushed first so it lands at the old position. position is set by hand
        // because the sink does not learn of the seek.
        sink.flush();

        // Seek
        seek(offset);
        ((SeekableOutput) sink.stream).seek(offset);
        sink.position = offset;
    }

    @Override
    @SneakyThrows
    public final void closeStream() {
        // The limit is lifted before the trailer is written.
        sink.limit = -1L;
        // The deflater is finished and drained before the CRC and byte count are read, so both
        // include its final output.
        if (sink.deflating) {
            sink.deflater.finish();
            sink.drainDeflater();
            sink.deflating = false;
        }
        long crc = sink.checksum.getValue();
        long written = sink.bytesWritten;
        // A known-length entry must receive exactly its declared size.
        if ((this.entrySize != -1) && (this.entrySize != written)) {
            throw new Exception("Insufficient data written for archive entry. Expected " + this.entrySize
                    + " byte(s), " + written + " byte(s) written");
        }
        // For an unknown length, the real byte count is written over the -1 at entryStart, then
        // writing resumes at the end.
        if (this.entrySize == -1) {
            long savedPos = this.sink.position;
            flushAndSeek(entryStart);
            this.sink.writeLong(written);
            flushAndSeek(savedPos);
        }
        this.sink.writeLong(280379743338241L);
        this.sink.writeLong(crc);
        if (isRandomAccess()) {
            // entryOffset, the start of the entry's header, goes into the index. For example,
            // 25000 entries yield index blocks of 10000, 10000 and, at reset, 5000 offsets.
            offsets[offsetCount++] = entryOffset;
            if (offsetCount >= offsets.length) {
                writeIndexBlock();
                offsetCount = 0;
            }
        }
    }

    @Override
    public final OutputStream openStream() {
        return (this.sink);
    }

    /**
     * Finalize this archive: writes the pending index block and the end marker,
     * then closes the stream.
     *
     * @throws IOException
     *             if this archive cannot be finalized.
     */
    @Override
    public void reset() throws IOException {
        // reset finalizes rather than restarts: the last index block and the end marker are
        // written and the stream is closed.
        writeHeader();
        writeIndexBlock();
        this.sink.writeLong(-1L);
        this.sink.close();
    }

    /**
     * Abandon this archive: the stream is closed without the index or end marker.
     */
    public void cancel() throws IOException {
        this.sink.close();
    }

    /**
     * Write the offsets of entries.
     *
     * @throws IOException
     *             on error
     */
    private void writeIndexBlock() throws IOException {
        // Each block's position is written over the pointer left by the previous block, or by the
        // header for the first block, forming a chain; the newest block's pointer stays -1.
        // Nothing is written when no offsets are pending.
        if (offsetCount > 0) {
            long savedPos = sink.position;
            flushAndSeek(indexPos); // Seek back to the begnining of the current index block.
            sink.writeLong(savedPos);
            flushAndSeek(savedPos);
            sink.writeLong(280379743338242L);
            sink.writeInt(1);
            // indexPos now points at this block's next-block placeholder.
            indexPos = sink.position;
            sink.writeLong(-1L);
            sink.writeInt(offsetCount);
            for (int i = 0; i < offsetCount; i++) {
                sink.writeLong(offsets[i]);
            }
            sink.writeLong(280379743338243L);
        }
    }
}
