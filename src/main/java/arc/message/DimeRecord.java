/*
 * Exposes the payload of one DIME record from a data input stream as a byte source, joining
 * chunked continuation records into one stream. The constructor parses the first header. read
 * copies payload bytes, skips each chunk's padding, and reads the next header while the chunk flag
 * is set, until a chunk without that flag is used up. The fields recordLength, bytesRead and
 * chunkFollows carry this position between calls. drain and close skip whatever payload is left so
 * the input stream is left past the record.
 */
package arc.message;

import archive.ContentEntry;
import archive.ByteSource;
import archive.StreamUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * Reads a DIME record, following chunked continuations, from a data input stream.
 */
public final class DimeRecord extends ByteSource {

    /**
     * The data is not in DIME format.
     */
    public static class ExInvalidDIMEFormat extends IOException {
        public ExInvalidDIMEFormat(String message) {
            super(message);
        }
    }

    private DataInputStream input;
    /**
     * Payload length of the current chunk, from its header. It is set to 0 once that payload and
     * its padding are consumed, and to -1 after the last chunk ends. getLength returns this, so it
     * reports only the current chunk.
     */
    public long recordLength;
    /**
     * Payload bytes already consumed from the current chunk; readHeader resets it to 0.
     */
    private long bytesRead;
    /**
     * Chunk flag from the most recent header; while set, another header follows the current
     * payload.
     */
    private boolean chunkFollows;

    public int typeT;
    /**
     * Type string from the latest header. It keeps the previous chunk's value only when TYPE_T is
     * 0 and no type bytes are present.
     */
    public String type;

    public boolean messageBegin;
    public boolean messageEnd;

    public DimeRecord(DataInputStream in) throws DimeRecord.ExInvalidDIMEFormat, IOException {
        input = in;
        readHeader();
    }

    @Override
    public final String getType() {
        return this.type;
    }

    /**
     * Fills b from off with up to len bytes, crossing chunk boundaries. It returns the count, or
     * -1 once nothing is left, and 0 when len is 0. Example: chunks of 3 and 2 bytes with read(b,
     * 0, 10). It copies 3 bytes, skips 1 padding byte, reads the next header, copies 2, skips 2
     * padding bytes, then sees no chunk flag. It sets recordLength to -1 and returns 5, so the
     * next call returns -1.
     */
    @Override
    public final int read(byte[] b, int off, int len) {
        try {
            if (recordLength == -1) {
                return -1;
            }

            int total = 0;
            int remaining = len;
            while (remaining > 0) {
                // The current chunk is used up. Without a chunk flag the record ends here.
                // Otherwise the next header is parsed, and any failure other than IOException is
                // turned into an IOException with the same message.
                if (recordLength == 0) {
                    if (!chunkFollows) {
                        recordLength = -1;
                        return total > 0 ? total : -1;
                    } else {
                        try {
                            readHeader();
                        } catch (IOException io) {
                            throw io;
                        } catch (Throwable t) {
                            throw new IOException(t.getMessage());
                        }
                    }
                }

                // Limits this pass to what is left of the current chunk. For example, recordLength
                // 10, bytesRead 8 and remaining 5 give most = 2.
                int most = remaining;
                if (bytesRead + most > recordLength) {
                    most = (int) (recordLength - bytesRead);
                }

                int toRead = most;
                // input.read may return fewer bytes than asked for, so this loops until the whole
                // slice arrives. An early end of stream becomes an EOFException that reports the
                // position.
                while (toRead > 0) {
                    int read;
                    if ((read = input.read(b, off, toRead)) == -1) {
                        throw new EOFException(
                                "End of data input stream reached while reading DIME record. Attempting to read "
                                        + toRead + " byte(s). Current position is " + bytesRead
                                        + " in a record of length " + recordLength);
                    }
                    toRead -= read;
                    off += read;
                }

                bytesRead += most;
                remaining -= most;
                total += most;

                // Once a chunk's payload is fully read, its padding is skipped and recordLength
                // goes to 0. The next pass then reads the following header or ends the record.
                if (bytesRead == recordLength) {
                    try {
                        skipPadding(recordLength);
                        recordLength = 0;
                    } catch (Throwable t) {
                        throw new IOException(t.getMessage());
                    }
                }
            }

            return total;
        } catch (Throwable t) {
            // Any failure, including a checked IOException, leaves through rethrow unwrapped,
            // because this override declares no checked exceptions.
            throw rethrow(t);
        }
    }

    @Override
    public final int read() {
        byte[] buffer = new byte[1];
        int read;
        if ((read = read(buffer, 0, 1)) == -1) {
            return -1;
        } else {
            // Converts the signed byte to the range 0..255, so -1 becomes 255.
            return buffer[0] < 0 ? (buffer[0] + 256) : buffer[0];
        }
    }

    /**
     * Skips the rest of the record through drain; the input stream itself is not closed here.
     */
    @Override
    public final void close() {
        try {
            try {
                drain();
            } catch (IOException io) {
                throw io;
            } catch (Throwable t) {
                throw new IOException(t.getMessage());
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Skips the unread payload and padding of the current chunk, then reads and skips each
     * following chunk until a header without the chunk flag. After read has returned -1,
     * recordLength is -1 and chunkFollows is false, so the loop does nothing.
     */
    @Override
    public final void drain() throws DimeRecord.ExInvalidDIMEFormat, IOException {
        while (chunkFollows || recordLength > 0) {
            if (recordLength > 0) {
                StreamUtils.skip(input, recordLength - bytesRead);
                skipPadding(recordLength);
                recordLength = 0;
            }
            if (chunkFollows) {
                readHeader();
            }
        }
    }

    @Override
    public final long getLength() {
        return recordLength;
    }

    @Override
    public final long remaining() {
        // Always -1; no remaining count is reported.
        return -1;
    }

    /**
     * Parses one header in wire order and leaves the stream at the start of the payload. The first
     * byte holds the version and the flags; the second holds TYPE_T. Then come three field lengths
     * and a 4-byte data length, followed by the options, ID and type fields, each padded to a
     * multiple of 4.
     */
    private void readHeader() throws DimeRecord.ExInvalidDIMEFormat, IOException {
        int option;
        if ((option = input.read()) == -1) {
            // Clears the chunk state before throwing, so later read or drain calls do not look for
            // another header.
            recordLength = 0;
            chunkFollows = false;
            throw new EOFException("Unexpected end of stream");
        } else {
            // The version is the top 5 bits. For example, option byte 0x0e gives version 1 with
            // the begin and end flags set and the chunk flag clear.
            int version = (option & 0xf8) >> 3;
            if (version == 1) {
                messageBegin = (option & 0x4) != 0;
                messageEnd   = (option & 0x2) != 0;
                chunkFollows = (option & 0x1) != 0;
            } else {
                throw new IOException("DIME version 1 supported. Cannot read DIME version "
                        + version);
            }
        }

        if ((option = input.read()) == -1) {
            throw new IOException("Unexpected end of stream");
        }
        // TYPE_T is the high nibble of the second byte; for example, 0x10 gives 1. Values 5 to 15
        // are rejected below.
        typeT = (option & 0xf0) >> 4;

        switch (typeT) {
            case 0x0: // Unchanged
                break;
            case 0x1: // Media Type
                break;
            case 0x2: // Absolute URI
                type = null;
                break;
            case 0x3: // Unknown
                type = null;
                break;
            case 0x4: // None
                type = null;
                break;
            case 0x5: // Reserved
            case 0x6:
            case 0x7:
            case 0x8:
            case 0x9:
            case 0xa:
            case 0xb:
            case 0xc:
            case 0xd:
            case 0xe:
            case 0xf:
                throw new DimeRecord.ExInvalidDIMEFormat("Invalid (reserved) TYPE_T: " + typeT);
            default:
        }

        // The three lengths are read in order (options, ID, type) by ContentEntry.readLength.
        int optionsLength = ContentEntry.readLength(input);
        int idLength = ContentEntry.readLength(input);
        int typeLength = ContentEntry.readLength(input);

        // Builds the data length big-endian from four unsigned bytes. Masking with 0xff stops sign
        // extension, so bytes 00 00 01 02 give 258.
        recordLength = ((long) input.readByte() & 0xffl) << 24
                | ((long) input.readByte() & 0xffl) << 16 | ((long) input.readByte() & 0xffl) << 8
                | ((long) input.readByte() & 0xffl);

        if (optionsLength > 0) {
            input.skipBytes(optionsLength + paddingFor(optionsLength));
        }

        // Consumes the ID field and then its padding.
        if (idLength > 0) {
            byte[] bytes = new byte[idLength];
            input.readFully(bytes);
            String id = new String(bytes);
            skipPadding(idLength);
        }

        if (typeLength == 0) {
            if (typeT != 0 && typeT != 3) {
                type = null;
            }
        } else {
            // TYPE_T 3 or 4 allows no type bytes; any are a format error.
            if (typeT == 3) {
                throw new DimeRecord.ExInvalidDIMEFormat(
                        "TYPE_LENGTH must be zero if the TYPE_T is set to 0x3 (Unknown)");
            } else if (typeT == 4) {
                throw new DimeRecord.ExInvalidDIMEFormat(
                        "TYPE_LENGTH must be zero if the TYPE_T is set to 0x4 (None)");
            }
            byte[] bytes = new byte[typeLength];
            input.readFully(bytes);
            type = new String(bytes);
            skipPadding(typeLength);
        }

        // Counting for the new chunk starts again from zero.
        bytesRead = 0;
    }

    /**
     * Returns the bytes needed to reach the next multiple of 4: 5 gives 3 and 8 gives 0.
     */
    private static int paddingFor(long len) {
        int padding;
        if ((padding = (int) (len % 4)) > 0) {
            padding = 4 - padding;
        }
        return padding;
    }

    /**
     * A zero length skips nothing. A skip failure is rethrown without being declared.
     */
    private void skipPadding(long len) {
        if (len == 0) {
            return;
        }
        try {
            StreamUtils.skip(input, paddingFor(len));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Throws a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
