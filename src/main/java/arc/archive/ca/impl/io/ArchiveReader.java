/*
 * Reads an archive stream made of typed chunks from a ByteSource: a header (magic-checked when the
 * header offset is zero), then resource start, middle and end chunks, with table-of-contents
 * records mixed in and at the tail. initialize must run before the read methods, because it sets
 * the charset used for all decoding and reads the header that decides whether chunks carry CRCs.
 * readChunk walks chunks in stream order, tracking the entry in progress in currentEntry and
 * deferring unread data through pendingSkip. readTableOfContents follows a backward-linked chain
 * from the end of a seekable source and restores the position afterwards. Access to the source is
 * serialized by the busy-flag lock, and close waits until every thread started through execute has
 * reported threadFinished.
 */
package arc.archive.ca.impl.io;

import archive.ArchiveEntry;
import archive.ByteSource;
import archive.ByteUtils;
import archive.ChunkListener;
import archive.DataChunk;
import archive.FileEntry;
import archive.ListUtil;
import archive.ReaderThread;
import archive.SlashSeparatedName;
import archive.TableOfContents;
import archive.TocEntry;

import lombok.SneakyThrows;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.zip.CRC32;

public final class ArchiveReader {

  /**
   * Chunk type codes, read as the first int of each 8-byte chunk header (type, then total length
   * including those 8 bytes).
   */
  private static final int RESOURCE_START = 1;
  private static final int RESOURCE_MIDDLE = 2;
  private static final int RESOURCE_END = 3;
  private static final int TOC_ENTRY = 4;
  private static final int LAST_TOC_ENTRY = 5;

  /**
   * Sizes of the trailing record (type int, then longs at 8, 16 and 24) and of a regular TOC
   * record (type int, previous offset long at 8, length int at 16).
   */
  private static final int LAST_TOC_ENTRY_LENGTH = 32;
  private static final int TOC_ENTRY_LENGTH = 20;

  /**
   * Value the first 8 bytes of the stream must hold when the header is magic-checked.
   */
  private static final long MAGIC_WORD = 132623518077183L;

  /**
   * Threads parked by recycleThread and popped by execute for reuse; readerThreads lists started
   * threads and becomes null in close.
   */
  private Stack idleThreads;
  private List readerThreads;

  /**
   * When false, readTableOfContents returns null without touching the source.
   */
  public boolean hasToc;

  /**
   * Entry whose start chunk had data but whose end chunk has not been read yet; middle and end
   * chunks must carry its id.
   */
  private FileEntry currentEntry;
  public ChunkListener listener;
  private TableOfContents toc;
  /**
   * Sized for the largest fixed chunk-header tail: a start chunk with CRC, 36 bytes plus the
   * 8-byte CRC.
   */
  private byte[] buffer;
  private ByteSource source;

  /**
   * Set by acceptChunk and stamped onto every DataChunk created afterwards.
   */
  private long lastChunkId;
  /**
   * Incremented in execute, decremented in threadFinished; close waits for it to reach zero.
   */
  private int activeThreads;
  private boolean busy;
  private int waiters;
  /**
   * Non-null only when the header's CRC flag is set; its presence also adds 8 bytes to start and
   * middle chunk headers.
   */
  private CRC32 crc;
  private boolean verifyCrc;
  /**
   * Zero means the stream begins with the magic block; after a magic-checked header it holds the
   * magic value read, so open then seeks to 12.
   */
  private long headerOffset;
  // bytes of the previous chunk's data still to be skipped before the next chunk header
  private long pendingSkip;

  /**
   * Null until initialize, so decoding any name or memo before that fails.
   */
  private Charset charset;

  /**
   * Only stores state; no bytes are read until initialize.
   */
  public ArchiveReader(ByteSource source, long headerOffset,
                       int readerType) {

    this.source = source;
    this.headerOffset = headerOffset;

    crc = null;
    buffer = new byte[44];
    currentEntry = null;
    readerThreads = null;
    toc = null;
    pendingSkip = 0;
    verifyCrc = true;
    hasToc = true;
    charset = null;
  }

  public final void initialize() {
    charset = Charset.forName("UTF8");
    // A non-zero offset means the magic block is not read here, so the header fields are read from
    // the current position.
    if (headerOffset == 0L) {
      readHeader(true);
    } else {
      readHeader(false);
    }
  }

  /**
   * Steps run in order: each started thread gets its initialize call, the list is dropped so
   * recycleThread ignores late returns, the monitor is waited on until threadFinished brings
   * activeThreads to zero, and only then is the source closed under lock. Interruptions during the
   * wait are swallowed and the loop re-checks.
   */
  public final synchronized void close()
          throws IOException {

    if(readerThreads != null) {
      Iterator iterator = readerThreads.iterator();
      ReaderThread thread;
      while(iterator.hasNext()) {
        thread = (ReaderThread)iterator.next();
        thread.initialize();
      }
      readerThreads = null;
    }
    while(activeThreads > 0) {
      try {
        this.wait();
      } catch(Throwable t) {
      }
    }
    if(source != null) {
      lock();
      try {
        source.close();
        source = null;
      } finally {
        unlock();
      }
    }
  }

  // The table of contents is a backwards-linked list of entries ending at the end of the stream.
  @SneakyThrows
  public final TableOfContents readTableOfContents() {
    if(!hasToc) {
      return null;
    }
    if(toc != null) {
      return toc;
    }
    if(!source.isSeekable()) {
      return null;
    }
    lock();
    try {
      // Saved so a TOC scan in the middle of sequential chunk reading leaves the stream where it
      // was; the finally block restores it even on exceptions.
      long rollbackPosition = source.position();
      try {
        source
            .seek(source.length() - LAST_TOC_ENTRY_LENGTH);

        ArrayList tocEntryList = new ArrayList();
        byte[] tocBuffer = new byte[LAST_TOC_ENTRY_LENGTH];
        // False here means the source had no bytes at that point at all.
        if(!readFully(tocBuffer, LAST_TOC_ENTRY_LENGTH)) {
          return null;
        }
        int chunkType = ByteUtils.readInt(tocBuffer, 0);
        long previousTocOffset = ByteUtils
            .readLong(tocBuffer, 8);
        long firstTocOffset = ByteUtils
            .readLong(tocBuffer, 16);
        long lastTocOffset = ByteUtils
            .readLong(tocBuffer, 24);
        if(chunkType != LAST_TOC_ENTRY) {
          throw new Exception(
              "Unexpected Chunk Type. Expected LAST_TOC_ENTRY, found "
                  + chunkType);
        }
        byte[] entryBuffer = new byte[TOC_ENTRY_LENGTH];
        // Follows previous pointers until one is zero or negative. Example: trailer points to 500,
        // the record at 500 points to 100, the one at 100 points to 0; the list [500, 100] is
        // reversed to [100, 500], giving stream order.
        while(previousTocOffset > 0L) {
          source.seek(previousTocOffset);
          if(!readFully(entryBuffer,
              TOC_ENTRY_LENGTH)) {
            return null;
          }
          long tocOffset = previousTocOffset;
          chunkType = ByteUtils.readInt(entryBuffer, 0);
          previousTocOffset = ByteUtils
              .readLong(entryBuffer, 8);
          int entryLength = ByteUtils
              .readInt(entryBuffer, 16);
          if(chunkType != TOC_ENTRY) {
            throw new Exception(
                "Unexpected Chunk Type. Expected TOC_ENTRY, found "
                    + chunkType);
          }

          TocEntry tocEntry = new TocEntry(this, tocOffset, entryLength);
          tocEntryList.add(tocEntry);
        }
        // With no records toc stays null, so null is returned and the next call scans again.
        if(tocEntryList.size() > 0) {
          Collections.reverse(tocEntryList);
          toc = new TableOfContents(tocEntryList);
        }
        return toc;
      } finally {
        source.seek(rollbackPosition);
      }
    } finally {
      unlock();
    }
  }

  @SneakyThrows
  public final List readEntriesAt(long offset) {
    lock();
    try {
      source.seek(offset);

      if(!readFully(buffer, 8)) {
        throw new Exception("Unexpected end of stream: " + offset);
      }
      return readEntryList();
    } finally {
      unlock();
    }
  }

  @SneakyThrows
  private List readEntryList() {
    // The entry count is the int at offset 8; the first 8 bytes are read but not used.
    if(!readFully(buffer, 12)) {
      throw new Exception("Unexpected end of stream");
    }
    int entryCount = ByteUtils.readInt(buffer, 8);
    // Computed as a long so a large count cannot overflow, and a negative count is rejected.
    checkLength(entryCount * 40L);
    ArrayList entryList = new ArrayList();
    for(int index = 0; index < entryCount; ++index) {
      // Each fixed record is 40 bytes: id, data offset, chunk offset and length as longs, then
      // path and memo lengths as ints; variable path and memo bytes follow it.
      if(!readFully(buffer, 40)) {
        // A list cut off mid-way yields null rather than a partial list.
        return null;
      }
      long entryId = ByteUtils.readLong(buffer, 0);
      long dataOffset = ByteUtils.readLong(buffer, 8);
      long chunkOffset = ByteUtils.readLong(buffer, 16);
      long entryLength = ByteUtils.readLong(buffer, 24);
      int pathLength = ByteUtils.readInt(buffer, 32);
      int memoLength = ByteUtils.readInt(buffer, 36);
      checkLength(pathLength);
      checkLength(memoLength);
      byte[] pathData = null;
      // A zero path length gives a null path and reads nothing, while the memo is read even at
      // length zero, which readFully completes immediately.
      if(pathLength != 0) {
        pathData = new byte[pathLength];
      }
      if((pathData != null) && !readFully(pathData, pathLength)) {
        return null;
      }
      byte[] memoData = new byte[memoLength];
      if(!readFully(memoData, memoLength)) {
        return null;
      }
      SlashSeparatedName path;
      if(pathData == null) {
        path = null;
      } else {
        path = new SlashSeparatedName(new String(
            pathData, charset));
      }
      FileEntry entry = new FileEntry(entryId, path,
          new String(memoData, charset), entryLength);
      ArchiveEntry archiveEntry = new ArchiveEntry(entry,
          dataOffset, chunkOffset, entryLength);
      entryList.add(archiveEntry);
    }

    return entryList;
  }

  public final DataChunk readChunk(
      ChunkDataAction action) {
    lock();
    try {
      return readChunkUnlocked(action);
    } finally {
      unlock();
    }
  }

  @SneakyThrows
  public DataChunk readChunkUnlocked(
      ChunkDataAction action) {
    label173:

    while (true) {
      // Consumes data left unread by a NOTHING action, so the stream sits on the next chunk
      // header.
      if (pendingSkip > 0) {
        skipBytes(pendingSkip);
        pendingSkip = 0;
      }
      if (!readFully(buffer, 8)) {
        // A clean end of stream before a header ends reading with null.
        return null;
      }
      int chunkType = ByteUtils.readInt(buffer, 0);
      int chunkLength = ByteUtils.readInt(buffer, 4);
      switch (chunkType) {
        case RESOURCE_START:
          long crcValue = 0;
          int chunkSize = chunkLength - 8;
          if (crc == null) {
            // Fixed part: entry id at 0, chunk id at 8, entry size at 16, header length at 24,
            // memo length at 28, path length at 32, CRC at 36 when present.
            if (!readFully(buffer, 36)) {
              return null;
            }
          } else {
            if (!readFully(buffer, 44)) {
              return null;
            }
          }

          long chunkEntryId = ByteUtils.readLong(
              buffer, 0);
          long id = ByteUtils.readLong(
              buffer, 8);
          long entrySize = ByteUtils.readLong(
              buffer, 16);
          int memoLength = ByteUtils
              .readInt(buffer, 28);
          int headerLength = ByteUtils
              .readInt(buffer, 24);
          int pathLength = ByteUtils
              .readInt(buffer, 32);

          if (crc != null) {
            crcValue = ByteUtils.readLong(
                buffer, 36);
          }
          // A new entry may not start before the previous one's end chunk.
          if (currentEntry != null) {
            throw new Exception(
                "Unexpected chunk - expected start of entry - still have entry ["
                    + currentEntry.id
                    + "]: " + "found: entry=" + chunkEntryId + ", chunk="
                    + id);
          }
          checkLength(pathLength);
          byte[] pathData = new byte[pathLength];
          readFully(pathData, pathLength);
          // The variable bytes after the fixed part become the entry memo; a trailing slash marks
          // a directory, which gets the fixed directory name.
          String memo = new String(pathData, charset);

          int dataSize;
          if (crc == null) {
            dataSize = chunkSize - 36;
          } else {
            dataSize = chunkSize - 44;
          }

          // Data is what remains after the header, fixed part and path. Example: chunkLength 100
          // with CRC and a 10-byte path gives 100 - 8 - 44 - 10 = 38 data bytes.
          dataSize = dataSize - pathLength;
          SlashSeparatedName entryName = null;
          if (memo.endsWith("/")) {
            entryName = new SlashSeparatedName(
                "//DIRECTORY//");
          }

          FileEntry entry = new FileEntry(
              chunkEntryId, entryName, memo,
              entrySize);

          DataChunk chunk = new DataChunk(
              lastChunkId, entry, id);
          chunk.setSizes(headerLength, dataSize);
          chunk.memoLength = memoLength;
          // A start chunk without data leaves currentEntry unset, so a later middle or end chunk
          // for that entry raises AssertionError.
          if (dataSize > 0) {
            currentEntry = entry;
            // READ loads the data, SKIP discards it and notifies the listener, and NOTHING leaves
            // it in the stream with pendingSkip set, so the next call skips it.
            switch (action) {
              case READ:
                readChunkData(chunk);
                break;
              case SKIP:
                skipChunkData(chunk, true);
                break;
              case NOTHING:
                pendingSkip = chunk.dataLength;
                break;
            }
            verifyChunkCrc(chunk, crcValue);
          }
          return chunk;

        case RESOURCE_MIDDLE:

          crcValue = 0;
          chunkSize = chunkLength - 8;

          if (crc == null) {
            // Fixed part: entry id at 0, chunk id at 8, header length at 16, memo length at 20,
            // CRC at 24 when present; data fills the rest of the chunk.
            readFully(buffer, 24);
          } else {
            readFully(buffer, 32);
          }

          chunkEntryId = ByteUtils.readLong(
              buffer, 0);
          id = ByteUtils.readLong(buffer, 8);
          headerLength = ByteUtils.readInt(
              buffer, 16);
          memoLength = ByteUtils
              .readInt(buffer, 20);

          if (crc != null) {
            crcValue = ByteUtils.readLong(
                buffer, 24);
          }
          if (currentEntry == null) {
            throw new AssertionError(
                "Unexpected chunk: "
                    + "exptected to find first chunk, but found middle chunk for: ["
                    + chunkEntryId + "," + id + "]");
          }
          if (chunkEntryId != currentEntry.id) {
            throw new AssertionError(
                "Unexpected chunk for entry (id="
                    + currentEntry.id + "): "
                    + "found: entry=" + chunkEntryId + ", chunk=" + id);
          }
          if (crc == null) {
            dataSize = chunkSize - 24;
          } else {
            dataSize = chunkSize - 32;
          }
          chunk = new DataChunk(lastChunkId,
              currentEntry, id);
          chunk.setSizes(headerLength, dataSize);
          chunk.memoLength = memoLength;
          switch (action) {
            case READ:
              readChunkData(chunk);
              break;
            case SKIP:
              skipChunkData(chunk, true);
              break;
            case NOTHING:
              pendingSkip = chunk.dataLength;
              break;
          }
          verifyChunkCrc(chunk, crcValue);

          return chunk;

        case RESOURCE_END:

          // An end chunk holds only the entry and chunk ids and no data.
          readFully(buffer, 16);

          chunkEntryId = ByteUtils.readLong(
              buffer, 0);
          id = ByteUtils.readLong(buffer, 8);

          if (currentEntry == null) {
            throw new AssertionError(
                "Unexpected chunk: "
                    + "exptected to find first chunk, but found last chunk for: ["
                    + chunkEntryId + "," + id + "]");
          }

          if (chunkEntryId != currentEntry.id) {
            throw new AssertionError(
                "Unexpected chunk for entry (id="
                    + currentEntry.id + "): "
                    + "found: entry=" + chunkEntryId + ", chunk=" + id);
          }

          chunk = new DataChunk(lastChunkId,
              currentEntry, id);
          chunk.last = true;
          // Clearing the entry is what allows the next start chunk.
          currentEntry = null;

          return chunk;

        case TOC_ENTRY:

          // TOC records met during sequential reading are skipped whole; their length includes the
          // 8 header bytes already read.
          skipBytes(chunkLength - 8);
          continue label173;

        case LAST_TOC_ENTRY:
          // The trailing TOC record marks the end of chunk data, treated like end of stream.
          return null;

        default:
          throw new Exception("Invalid chunk type found: " + chunkType);
      }
    }
  }

  public final void readChunkData(DataChunk dataChunk) {
    // Nothing to read; pendingSkip is still cleared so no earlier value is applied to the next
    // header.
    if (dataChunk.dataLength == 0) {
      pendingSkip = 0L;
      return;
    }
    // Guards the allocation against a corrupt length larger than the bytes left.
    checkLength(dataChunk.dataLength);
    byte[] chunkData = new byte[dataChunk.dataLength];

    readFully(chunkData, dataChunk.dataLength);
    dataChunk.setData(dataChunk.offset, chunkData,
        dataChunk.dataLength);
    pendingSkip = 0L;
  }

  /**
   * listener must be assigned before a SKIP action or a call with notify set, since it is used
   * without a null check.
   */
  public final void skipChunkData(DataChunk dataChunk,
                                  boolean notify) {
    skipBytes(dataChunk.dataLength);
    pendingSkip = 0L;
    if (notify) {
      listener.accept(dataChunk, null);
    }
  }

  // A length read from the stream may not be negative nor exceed the bytes left in a seekable source.
  @SneakyThrows
  private void checkLength(long length) {
    // On a non-seekable source only the sign can be checked.
    if (length < 0L || (source.isSeekable()
        && length > source.length() - source.position())) {
      throw new Exception("Invalid length in stream: " + length);
    }
  }

  @SneakyThrows
  private void skipBytes(long toSkip) {
    long position = toSkip;
    while (position > 0L) {
      // skip may return 0 without reaching the end, so one byte is read instead to tell a stall
      // (progress of 1) from end of stream (-1, which throws).
      long skipped = source.skip(position);
      if (skipped <= 0L) {
        int bytesRead = source.read(new byte[1], 0, 1);
        if (bytesRead == -1) {
          throw new Exception("Unexpected end of stream");
        }
        skipped = bytesRead;
      }
      position -= skipped;
      if (position > 0L) {
        Thread.yield();
      }
    }
  }

  /**
   * Chunks created after this call carry this chunk's id.
   */
  public final void acceptChunk(DataChunk dataChunk) {
    lock();
    try {
      lastChunkId = dataChunk.chunkId;
      listener.accept(dataChunk, null);
    } finally {
      unlock();
    }
  }

  /**
   * Mutual exclusion on the busy flag rather than the monitor, so it spans many calls; it is not
   * reentrant and not tied to a thread, so a holder calling lock again waits forever.
   * Interruptions are swallowed while waiting.
   */
  public synchronized void lock() {
    if (busy) {
      ++waiters;
      try {
        while (busy) {
          try {
            super.wait();
          } catch (Throwable t) {
          }
        }
      } finally {
        --waiters;
      }
    }
    busy = true;
  }

  public synchronized void unlock() {
    busy = false;
    // waiters lets unlock skip notifyAll when nobody is blocked.
    if (waiters > 0) {
      super.notifyAll();
    }
  }

  private void verifyChunkCrc(DataChunk dataChunk,
                              long expectedCrc)
      throws CRCError {
    long actualCrc;
    if (crc != null) {
      // Data is present only after a READ action; SKIP and NOTHING leave none, so the expected
      // value is stored on the chunk instead.
      if (verifyCrc && dataChunk.hasData()) {
        crc.reset();
        actualCrc = dataChunk.computeCrc(crc);
        if (actualCrc != expectedCrc) {
          throw new CRCError();
        }
      } else {
        // the check is deferred to the chunk itself
        dataChunk.crcPending = true;
        dataChunk.expectedCrc = expectedCrc;
      }
    }
  }

  @SneakyThrows
  private void readHeader(boolean checkMagic) {
    if (checkMagic) {
      // The magic block is 12 bytes: the 8-byte magic value and a 4-byte stream type, which is
      // read but not used.
      byte[] magicBuffer = new byte[12];
      readFully(magicBuffer, 12);

      headerOffset = ByteUtils.readLong(
          magicBuffer, 0);

      if (headerOffset != MAGIC_WORD) {
        throw new Exception(
            "Not an archive");
      }

      int streamType = ByteUtils.readInt(
          magicBuffer, 8);
    }

    // A local buffer of 13 bytes: creation time long at 0, CRC flag byte at 8, comment length int
    // at 9.
    byte[] buffer = new byte[13];
    readFully(buffer, 13);

    long creation = ByteUtils.readLong(buffer, 0);

    boolean hasCrc = ByteUtils.readBoolean(buffer, 8);

    // This flag fixes the header sizes of every later start and middle chunk.
    if (hasCrc) {
      crc = new CRC32();
    } else {
      crc = null;
    }

    int commentLength = ByteUtils.readInt(
        buffer, 9);
    if (commentLength != 0) {
      checkLength(commentLength);
      byte[] commentData = new byte[commentLength];
      // The comment is read only to move the stream past it.
      readFully(commentData, commentLength);

      String comment = new String(commentData, charset);
    }
  }

  // Returns false only when the stream ends before any byte was read.
  @SneakyThrows
  private synchronized boolean readFully(byte[] b, int len) {
    int offset = 0;
    int remaining = len;
    // Loops because a single read may return fewer bytes than asked; a zero length returns true
    // without reading.
    while (remaining > 0) {
      int bytesRead = source.read(b, offset,
          remaining);
      if (bytesRead == -1) {
        if (offset == 0) {
          return false;
        }
        // A stream ending after part of the buffer was filled is corrupt rather than finished.
        throw new Exception(
            "Unexpected end of stream");
      }
      offset += bytesRead;
      remaining -= bytesRead;
    }
    return true;
  }

  public synchronized void execute(Runnable runnable) {
    // A parked thread is handed the work directly; otherwise a new thread is started, listed for
    // close and counted as active.
    if ((idleThreads != null) && !idleThreads.isEmpty()) {
      ReaderThread readerThread = (ReaderThread) idleThreads
          .pop();
      readerThread.execute(runnable);
      return;
    }
    ReaderThread newThread = new ReaderThread(this,
        runnable);

    this.readerThreads = ListUtil.append(
        readerThreads, newThread);
    Thread javaThread = new Thread(newThread,
        "Archive Reader");
    javaThread.start();
    ++activeThreads;
  }

  public final synchronized void recycleThread(
      ReaderThread readerThread) {
    // After close the thread is not parked, so execute never hands it new work.
    if (readerThreads == null) {
      return;
    }
    if (idleThreads == null) {
      idleThreads = new Stack();
    }
    idleThreads.add(readerThread);
  }

  public final synchronized void threadFinished(
      ReaderThread thread) {
    --activeThreads;
    if (readerThreads != null) {
      readerThreads.remove(thread);
    }
    // Wakes close's wait loop and any lock waiters, which re-check their own conditions.
    super.notifyAll();
  }

  public final boolean open() {
    if (source.isSeekable()) {
      try {
        // A zero offset restarts at the magic block; otherwise at 12, just past it. Any failure,
        // or a non-seekable source, gives false.
        if (headerOffset == 0L) {
          seek(0L);
        } else {
          seek(12L);
        }
        return true;
      } catch (Throwable t) {
        return false;
      }
    }
    return false;
  }

  public final void seek(long position) {
    lock();
    try {
      source.seek(position);
      // After a jump the old pending data and partial entry no longer apply, so the next read must
      // start at a chunk header.
      pendingSkip = 0L;
      currentEntry = null;
    } finally {
      unlock();
    }
  }
}
