package archive;

import arc.xml.XmlDoc;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.zip.Inflater;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * An {@link ArchiveReader} provides a mechanism via which the entries held
 * in an archive can be iterated over, within an input stream.
 */
public final class ArchiveReader extends ArchiveStream {


    /**
     * The XML text read from the archive header.
     */
    public String xmlText;


    /**
     * The flags read from the archive header. A positive value
     * enables decompression.
     */
    public int flags;


    /**
     * The name of the archive, read from the archive header.
     */
    public String archiveName;


    /**
     * The version of the archive format being read.
     */
    public int formatVersion;


    /**
     * Supplies the input stream containing the archive data that is
     * being read.
     */
    private ByteSource source;


    /**
     * Supplies wrapper for input-stream that has been decorated to allow
     * for decompression and checksumming.
     */
    private InflaterStream reader;


    /**
     * Whether the archive may be positioned via its index and rewound.
     */
    private boolean hasIndex;


    /**
     * The offset of the first index block, or {@code -1} if there
     * is no index.
     */
    private long firstIndexOffset;


    /**
     * The number of the first entry covered by the cached index block.
     */
    private long indexBase = -1L;


    /**
     * The entry offsets of the cached index block. This may be
     * {@code null} before any positioning operations are handled.
     */
    private long[] indexOffsets = null;


    /**
     * The number of entries read so far.
     */
    private long entryCount;


    /**
     * The entry most recently read from the archive.
     */
    private ContentEntry currentEntry;


    /**
     * Whether the header was read without a magic number and version.
     */
    private boolean legacyHeader;


    /**
     * Creates a new {@link ArchiveReader} attached to a {@code source}.
     * The reader will use the source for all reading operations from
     * now on.
     */
    public ArchiveReader(ByteSource source) {
        // This path reads the magic number and version from the source.
        this(source, false);
    }

    /**
     * Creates an {@link ArchiveReader} attached to a {@code source} and reads
     * the archive header. The archive is indexed if the source is seekable.
     *
     * @param source The source providing the archive bytes.
     *
     * @param legacy Not used.
     */
    private ArchiveReader(ByteSource source, boolean legacy) {
        this.source = source;
        this.indexBase = -1L;
        this.indexOffsets = null;
        // hasIndex only allows seeking. Whether an index exists is decided separately by
        // firstIndexOffset.
        if (source.isSeekable()) {
            hasIndex = true;
        }
        init(this.source, false);
    }

    /**
     * Creates an {@link ArchiveReader} attached to a {@code source} whose
     * magic number and version are not read.
     *
     * @param source The source providing the archive bytes.
     *
     * @param transport {@code 2} for an indexed archive, in which case a
     * source that is not seekable is wrapped in a {@link BufferedSource};
     * any other value reads the source as given.
     *
     * @param legacy Not used.
     */
    public ArchiveReader(ByteSource source, int transport, boolean legacy) throws IOException {
        // Transport 2 forces hasIndex, buffering a source that is not seekable so that
        // isSeekable() and getEntry() can seek it.
        if (transport == 2) {
            if (source.isSeekable()) {
                this.source = source;
            } else {
                this.source = new BufferedSource(null, source);
            }
            hasIndex = true;
        } else {
            this.source = source;
            hasIndex = source.isSeekable();
        }
        indexBase = -1;
        indexOffsets = null;
        init(this.source, true);
    }

    /**
     * Parses the XML text of the archive.
     *
     * @return The parsed root element, or {@code null} if there is
     * no XML text.
     */
    public final XmlElement parseXml() throws XmlDoc.ExParseError, ParserConfigurationException, SAXException {
        if (xmlText == null) return null;
        XmlDoc doc = new XmlDoc();
        doc.parse(new StringReader(xmlText));
        return doc.document;
    }




    /**
     * Determines if the archive has an index, so that entries can be
     * located by number.
     *
     * @return {@code true} if the archive has an index.
     */
    @Override
    public final boolean supportsRandomAccess() {
        // A header offset of -1 means the archive has no index.
        return (firstIndexOffset != -1L);
    }


    /**
     * If the archive is indexed, rewinds the source to its start and
     * reads the archive header again.
     *
     * @return {@code true} if the archive was rewound, {@code false}
     * otherwise.
     */
    @Override
    public final boolean isSeekable() {
        if (!this.hasIndex) return false;
        // Calling this rewinds the source: entryCount returns to 0 and the current entry is
        // dropped, so calling it mid-iteration restarts from the header.
        source.seek(0L);
        // The header is re-read the same way it was first read.
        init(this.source, legacyHeader);
        return true;
    }


    /**
     * Returns the number of the next entry to be read by a call to
     * {@link #getNextEntry(boolean)}, which is the number of entries
     * read so far.
     *
     * @return Number of the entry waiting to be read.
     */
    @Override
    public final long getPosition() {
        return entryCount;
    }


    /**
     * Gets the next entry in the file. The content of the current
     * entry is closed during this operation.
     *
     * @param validateCrc Not used.
     *
     * @return The next entry, or {@code null} if end of stream
     * has been reached and there are no further entries to read.
     */
    @Override
    public final EntrySource getNextEntry(boolean validateCrc) {
        try {
            /*
             * If an {@link ContentEntry} is currently bound, close its content
             * and collect the checksum of the data read, if one is kept.
             */
            boolean compareCrc = true;
            // For the first entry, compareCrc stays true with crc 0, so a CRC record before any
            // entry passes only if it holds 0.
            long crc = 0L;
            if (currentEntry != null) {
                currentEntry.content.close();
                // The checksum covers the previous entry's data. Without a kept checksum, later
                // CRC records are read but not compared.
                compareCrc = (reader.crc != null);
                if (compareCrc) {
                    crc = reader.checksum();
                }
            }

            /*
             * Process the input stream until the next stream entry is reached.
             * CRC records are verified and index blocks are skipped. If the
             * stream has ended, return "null":
             */
            boolean scanning = true;
            while (scanning) {
                long token = reader.readLong();
                // A -1 token ends the archive. entryCount is left unchanged.
                if (token == -1L) return null;

                // A CRC record is this token followed by the recorded value as a long.
                if (token == 280379743338241L) {
                    long crcVal = reader.readLong();

                    /*
                     * The recorded checksum must equal the one we collected.
                     */
                    if (compareCrc) {
                        if (crc != crcVal) {
                            throw new Exception("Archive is corrupt at entry number " + entryCount + ": invalid CRC value. Expected " + crcVal + " found: " + crc);
                        }
                    }
                } else if (token == 280379743338240L) {
                    // Only this token ends the scan, so any number of CRC records and index blocks
                    // may come before an entry.
                    scanning = false;
                } else if (token == 280379743338242L) {
                    skipIndex();
                } else {
                    throw new Exception("Archive is corrupt at entry number " + entryCount + ": invalid entry type: " + token);
                }
            }

            // From here on, error messages show the 1-based number of the entry just begun. Before
            // this, they show the count of entries already read.
            entryCount++; 

            /*
             * Read the name, the comment and the deflated flag of the entry.
             */
            String sz = reader.readUtf8();
            String comment = reader.readUtf8();
            reader.buffer.read(reader.scratch, 0, 1, true);
            // Any non-zero byte counts as deflated.
            boolean deflated = reader.scratch[0] != 0;

            /*
             * Read the length of the entry's data.
             */
            long length = reader.readLong();
            // A length is required so that the bounded stream knows where the entry ends.
            if (length == -1L) {
                throw new Exception("Archive contains an undefined length (-1) for entry: " + entryCount + " name=" + sz);
            }

            /*
             * Reset the reader's counters and checksum state for the new entry.
             */
            reader.bytesRead = 0L;
            reader.limit = length;
            // The checksum restarts for each entry, so the CRC record after an entry covers only
            // that entry's bytes.
            if (reader.crc != null) {
                reader.crc.reset();
            }
            if (reader.inflater != null) {
                // An inflater exists only when the header flags are positive. Resetting it means
                // each entry decompresses on its own.
                reader.inflater.reset();
            }

            /*
             * Create a bounded stream with the expected data length and then prepare an
             * {@link ContentEntry} to stream up to that length.
             */
            BoundedInputStream bounded = new BoundedInputStream(this.reader, length);
            bounded.description = comment;
            // The entry is kept so that the next call can close its content before reading on.
            currentEntry = new ContentEntry(sz, comment, deflated, new ContentStream(bounded), length);
            return currentEntry;
        } catch (Throwable thrown) {throw rethrow(thrown);}
    }


    /**
     * Skips by an index-entry
     */
    private void skipIndex() {
        try {
            /*
             * Read in the approx record size and offset (and discard them).
             */
            reader.readInt();
            // These are the block size and the next-block offset, the same layout getEntry()
            // reads. Both are discarded here.
            reader.readLong();

            /*
             * Skip over the offsets - this can be a lot of skipping.
             */
            int offsetCount = reader.readInt();
            // A negative count skips no offsets and goes straight to the end-tag check.
            for (int i = 0; i < offsetCount; i++) {
                reader.readLong();
            }

            /*
             * After the offsets, there should be an end tag.
             */
            long token = reader.readLong();
            if (token != 280379743338243L) throw new Exception("Archive is corrupt - missing end of RAT entry.");
        } catch (Throwable thrown) {throw rethrow(thrown);}
    }


    /**
     * Gets the entry with the given number. An indexed archive is
     * positioned via its index; otherwise this defers to the base class.
     *
     * @param entryNumber the number of the entry, '0' for the first entry, etc
     *
     * @return The entry, or {@code null} if the index does not cover it.
     */
    @Override
    public final EntrySource getEntry(long entryNumber) {
        try {
            // Both are needed: an index offset in the header and a source that can seek.
            if (supportsRandomAccess() && this.hasIndex) {
                /*
                 * If the cached index block covers the entry, seek to it
                 * directly.
                 */
                long offset = 0;
                if (indexOffsets != null && this.indexBase != -1L) {
                    // The entry number becomes relative to the cached block. For example, with
                    // indexBase 100 and 50 cached offsets, entry 120 uses slot 20.
                    offset = entryNumber - this.indexBase;
                    if (offset > 0 && offset < indexOffsets.length) {
                        reader.seekUnchecked(indexOffsets[(int) offset]);
                        this.entryCount = entryNumber;
                        // Clearing the entry keeps getNextEntry() from closing and checksumming
                        // the previous entry after the seek.
                        this.currentEntry = null;
                        return getNextEntry(false);
                    }
                }

                /*
                 * Otherwise drop the cache and walk the chain of index blocks
                 * from the first one.
                 */
                this.indexBase = 0L; this.indexOffsets = null;
                offset = firstIndexOffset;
                while (offset != -1L) {
                    reader.seekUnchecked(offset);

                    /*
                     * Read in the magic RAT-block and then read the length
                     * and next-marker. We can now work out if this block
                     * has the information we want.
                     */
                    long token = reader.readLong();
                    // Every offset in the chain must land on an index-block token.
                    if (token != 280379743338242L) throw new Exception("Archive is corrupt. Did not find RAT at: " + offset);

                    /*
                     * Skip the size, then read the next block's offset and
                     * the count of entries in this block.
                     */
                    reader.readInt();
                    // The next-block offset is read before the count. A value of -1 ends the
                    // chain.
                    offset = reader.readLong();
                    int count = reader.readInt();
                    if (count < 0) throw new Exception("Archive is corrupt. Invalid entry count in RAT: " + count);

                    /*
                     * If the entry lies beyond this block, move on to the
                     * next block.
                     */
                    if (entryNumber >= count) {
                        // For example, with block counts 100 and 100, entry 150 skips the first
                        // block and becomes entry 50 of the second, with indexBase 100.
                        entryNumber -= count;
                        this.indexBase += (long) count;
                        continue;
                    }

                    /*
                     * The block does contain the entry: read its offsets.
                     */
                    long[] offsets = new long[(int) Math.min((long) count, Math.max(entryNumber + 1L, 1L))];
                    for (int i = 0; i < count; i++) {
                        if (i == offsets.length) {
                            offsets = Arrays.copyOf(offsets, (int) Math.min((long) count, 2L * offsets.length));
                        }
                        offsets[i] = reader.readLong();
                    }
                    indexOffsets = offsets;
                    break;
                }

                /*
                 * If no block covers the entry, there is no entry to return.
                 */
                if (indexOffsets == null) return null;
                // entryNumber is now relative to the block and less than count, so the int cast
                // fits.
                offset = indexOffsets[(int) entryNumber];
                reader.seekUnchecked(offset);
                this.entryCount = this.indexBase + entryNumber;
                this.currentEntry = null;
                return getNextEntry(false);
            }

            /*
             * Without an index, defer to the base class.
             */
            return super.getEntry(entryNumber);
        } catch (Throwable thrown) {throw rethrow(thrown);}
    }


    /**
     * Starts reading an archive stream: the header is read from it.
     *
     * @param in The stream to be read.
     *
     * @param legacy If {@code true}, the magic number and version are not
     * read and version 2 is assumed.
     */
    private void init(ByteSource in, boolean legacy) {
        try {
            // Each call builds a new InflaterStream, so no decompression or checksum state carries
            // over from before a rewind.
            this.reader = new InflaterStream(in);
            this.legacyHeader = legacy;
            if (!legacy) {
                /*
                 * Read the magic and check it is valid. If not, fail.
                 */
                long magic = reader.readLong();
                if (magic != 132623518077183L) throw new Exception("Not an Examplesoft archive. Invalid magic number");

                /*
                 * Read the archive version. Only version 2 is supported.
                 */
                formatVersion = reader.readInt();
                // Any version other than 2 is rejected before the rest of the header is read.
                if (formatVersion != 2) {
                    throw new Exception("Archive version not supported. Found version " + formatVersion + " but this reader supports version 2");
                }
            } else {
                formatVersion = 2;
            }

            /*
             * Read the archive name and the XML text.
             */
            archiveName = reader.readUtf8();
            // The header fields come in a fixed order: name, XML text, flags, then first index
            // offset.
            xmlText = reader.readUtf8();

            /*
             * Read the flags and the offset of the first index block. Positive
             * flags enable decompression.
             */
            flags = reader.readInt();
            firstIndexOffset = reader.readLong();
            // Zero or negative flags leave reader.inflater null and the 4096-byte buffer unset.
            if (flags > 0) {
                reader.inflater = new Inflater();
                reader.buffer.bytes = new byte[4096];
            }
            // Resetting both makes entry numbering restart at 0 after every init.
            entryCount = 0L; currentEntry = null;
        } catch (Throwable thrown) {throw rethrow(thrown);}
    }




    /**
     * Closes the archive stream and frees up resources.
     *
     * @throws IOException If an I/O error occurs
     */
    @Override
    public final void close() throws IOException {
        if (this.reader != null) {
            // The fields are nulled so that a second close() does nothing. The reader is closed
            // before the source.
            this.reader.close(); this.reader = null;
        }
        if (this.source != null) {
            this.source.close(); this.source = null;
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
