package archive;

import java.io.IOException;
import java.util.Stack;
import java.util.StringTokenizer;

/**
 * Cursor over the archive's entries; position is -1 until the first entry has been read, and
 * currentEntry is the entry found at position.
 */
public abstract class ArchiveStream {
    /**
     * The entry at the current position.
     */
    private EntrySource currentEntry = null;
    /**
     * Position of the current archive entry.
     */
    protected long position = -1;

    /**
     * @return true if this archive can be read in random-access mode.
     */
    public boolean supportsRandomAccess() {
        return false;
    }

    /**
     * @return true if this stream is seekable - i.e. it doesn't have to be read sequentially.
     */
    public abstract boolean isSeekable() throws IOException;
    /**
     * @return the position for the current entry
     */
    public long getPosition() {
        return position;
    }

    /**
     * Write all entries.
     */
    public final void writeEntries(final DecryptTool consumer) {
        long i = 0;
        EntrySource entry;
        // Stops at the first index for which getEntry returns null; the Long.MAX_VALUE bound keeps
        // i from overflowing.
        for (i = 0; i < Long.MAX_VALUE && ((entry=getEntry(i)) != null); i++) {
            consumer.processEntry(new EntryInfo(i, entry.getLabel(), entry.getTitle(), entry.getLength()));
        }
    }

    /**
     * Gets an EntrySource for the next entry in the archive file.
     */
    public abstract EntrySource getNextEntry(boolean skipDirs) throws IOException;

    /**
     * Sets position to the given entry index.
     * @return an EntrySource for the entry indicated by the given index.
     */
    public EntrySource getEntry(final long index) {
        try {
            // Asking again for the current index returns the cached entry without reading from the
            // stream.
            if (index == position) return currentEntry;
            // A stream that is not seekable cannot go back, so an index before the current
            // position is rejected.
            if (index < getPosition() && (!isSeekable())) throw new Exception("Archive is not random access - cannot retrieve entry before current position.");
            long p = getPosition();
            // Before the first read, position is -1 and counting starts from 0.
            if (p<0) p = 0;
            final long offset = index - p;
            for (long i=0; i< offset; i++) {
                // Running out of entries before reaching index returns null and leaves position
                // and currentEntry unchanged.
                if (getNextEntry(false)==null) return null;
            }
            currentEntry = getNextEntry(false);
            position = index;
            return currentEntry;
        } catch (Throwable t) {
            // Checked exceptions such as IOException reach the caller unwrapped, even though this
            // method declares none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Close this archive
     */
    public void close() throws IOException {
    }

    //--- utility methods ---

    /**
     * Utility method to skip the data that hasn't been read for the current istream.
     */
    public static void skipRemaining(final ByteSource istream) throws IOException {
        final long available = istream.remaining();
        // Nothing is skipped when remaining() reports zero or less.
        if (available > 0) {
            istream.skip(available);
        }
    }

    /**
     * The path without the given prefix repeated at its start, e.g. ("/a/b", "/") gives "a/b".
     */
    public static String stripLeading(String path, final String prefix) {
        while (path != null && prefix.length() > 0 && path.startsWith(prefix)) {
            path = path.substring(prefix.length());
        }
        return path;
    }

    /**
     * Joins two paths with exactly one separator when only one side has it, e.g. ("a", "b", "/")
     * gives "a/b" and ("a/", "/b", "/") gives "a/b". Only one separator is removed, so ("a//",
     * "//b") gives "a///b". A null or empty side returns the other unchanged.
     */
    public static String joinPath(final String p1, final String p2, final String separator) {
        if ((p2==null) || (p2.length() == 0)) return p1;
        if ((p1==null) || (p1.length() == 0)) return p2;


        final String p;
        if (p1.endsWith(separator)) {
            if (p2.startsWith(separator)) {
                p = p1 + p2.substring(separator.length());
            } else {
                p = p1 + p2;
            }
        } else {
            if (p2.startsWith(separator)) {
                p = p1 + p2;
            } else {
                p = p1 + separator + p2;
            }
        }
        return p;
    }

    /**
     * get the parent path, i.e. everything before the last separator.
     */
    public static String getParentPath(final String path, final String separator) {
        if (path==null) return null;
        final int index = path.lastIndexOf(separator);
        // With no separator the result is null, not an empty string; "a/b/c" gives "a/b".
        if (index == -1) return null;
        return path.substring(0, index);
    }

    /**
     * get the file name for the given path
     */
    public static String getBaseName(final String path, final String separator) {
        if (path==null) return null;
        final int index = path.lastIndexOf(separator);
        // A path with no separator is its own base name; a trailing separator gives "".
        if (index == -1) return path;
        String p = path.substring(index+1);
        while (p.startsWith(separator))
            p = p.substring(separator.length());
        return p;
    }

    /**
     * Split the path at the FIRST separator into a PathSplit,
     * the key being the part before and the value the part after it.
     * does NOT convert other path separators.
     */
    public static PathSplit splitPath(final String path, final String separator) {
        return splitOnSeparator(path, separator, false);
    }

    /**
     * Split the given String at the given separator into a PathSplit,
     * at the LAST separator if last is true, otherwise at the FIRST.
     * does NOT convert other path separators.
     */
    public static PathSplit splitOnSeparator(String path, final String separator, final boolean last) {
        // Leading separators are dropped only when splitting at the first one; trailing separators
        // are always dropped. E.g. "/a/b/c/" gives key "a" and value "b/c"; with last set,
        // "/a/b/c" gives key "/a/b" and value "c".
        if (!last) {	// strip off all leading slashes when finding the FIRST slash
            while (path.startsWith(separator)) path = path.substring(separator.length());
        }

        while (path.endsWith(separator)) path = path.substring(0, path.length() - separator.length());

        final PathSplit handler = new PathSplit();
        // A path made only of separators yields a null key and a null value.
        if (path.length() == 0) {
            handler.key = null;
            handler.value = null;
            return handler;
        }

        final int index;
        if (last) {
            index = path.lastIndexOf(separator);
        } else {
            index = path.indexOf(separator);
        }
        if (index == -1) {
            handler.key = null;
            handler.value = path;
            return handler;
        } else {
            // Index 0 is possible only in last mode with a single leading separator, e.g. "/x"
            // gives key null and value "x".
            if (index==0) {
                handler.key=null;
            } else {
                handler.key = path.substring(0, index);
            }
            handler.value = path.substring(index + 1);
            return handler;
        }
    }

    /**
     * Using the forward slash ('/') as the path separator, split at the LAST slash delivering
     * the key (path) and value (filename).
     */
    public static PathSplit splitSlashPath(final String path, final char separator, final boolean last) {
        // Always splits at the last '/', e.g. "a/b/c/" gives key "a/b" and value "c"; null, "" and
        // "/" give a null key and value.
        final PathSplit handler = new PathSplit();
        if (path==null || path.length() == 0 || (path.length() == 1 && path.charAt(0)=='/')) {
            handler.key = null;
            handler.value = null;
            return handler;
        }

        String s = path;
        while (s.length()>0 && s.charAt(s.length()-1)=='/') {
            s = s.substring(0, s.length()-1);
        }
        // A path made only of slashes, such as "///", also gives a null key and value.
        if (s.length()==0) {
            handler.key = null;
            handler.value = null;
            return handler;
        }
        final int index;
        index = s.lastIndexOf('/');
        if (index == -1) {
            handler.key = null;
            handler.value = s;
            return handler;
        } else {
            // "/x" gives a null key and value "x".
            if (index==0) {
                handler.key=null;
            } else {
                handler.key = s.substring(0, index);
            }
            handler.value = s.substring(index + 1);
            return handler;
        }
    }

    /**
     * collapse '<segment>/<parent>' and '<current>' segments out of the given path,
     * keeping a leading and trailing separator.
     */
    public static String normalizePath(final String url, final String separator, final String current, final String parent) {
        try {
            // A null or empty url yields null.
            if (StringUtils.isEmpty(url))
                return null;
            if (url.equals(separator))
                return separator;

            final StringBuilder sb = new StringBuilder(url.length());
            if (url.startsWith(separator))
                sb.append(separator);
            // StringTokenizer treats each character of separator as a delimiter and skips empty
            // tokens, so "a//b" gives the tokens "a" and "b".
            final StringTokenizer tok = new StringTokenizer(url, separator);
            final Stack<String> path = new Stack<String>();
            while (tok.hasMoreTokens()) {
                final String t = tok.nextToken();
                if (t.length() <= 0)    //strip out empty strings
                    continue;
                // The current and parent names are compared ignoring case. Example: "/a/./b/../c/"
                // with "/", "." and ".." gives "/a/c/".
                if (t.equalsIgnoreCase(current))    //strip out /./ segments
                    continue;
                if (t.equalsIgnoreCase(parent)) {   //handle /<segment> + '<parent>' -> nothing
                    if (path.empty()) {
                        // A parent segment with nothing left to remove is an error rather than
                        // going above the root.
                        throw new Exception("Too many '" + parent + "' encountered in path: '" + url + "'");
                    }
                    path.pop();
                    continue;
                }
                path.push(t);
            }
            for (int i = 0 ; i < path.size() ; i++) {
                final String t = path.get(i);
                if (i > 0)
                    sb.append(separator);
                sb.append(t);
            }
            if (url.endsWith(separator)) {
                sb.append(separator);
            }
            return sb.toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static String lastSegments(String path, final String separator, final int limit) {
        // Integer.MAX_VALUE means no limit, so the path is returned unchanged.
        if (limit < Integer.MAX_VALUE) {
            // split takes separator as a regular expression and drops trailing empty strings.
            String[] segments = path.split(separator);
            if (segments.length <= limit) // already within desired limit
                return path;
            StringBuffer sb = new StringBuffer();
            // Keeps the last limit segments, e.g. ("a/b/c/d", "/", 2) gives "c/d".
            for (int i = segments.length-limit ; i < segments.length ; i++) {
                if (sb.length()>0) sb.append(separator);
                sb.append(segments[i]);
            }
            // A limit of 0 or less selects no segments, so the result is null.
            if (sb.length()==0) return null;
            path = sb.toString();
        }
        return path;
    }

    public static int getPrecedence(final int typeId) {
        // Bits 13 to 15 of typeId, giving 0 to 7; 0x4000 gives 2 and 0xe000 gives 7.
        return (typeId & 0xe000) >> 13;
    }

    /**
     * Frees a reader that was opened for an archive: closes it if it can be closed.
     */
    public static void release(final Object reader) {
        try {
            if (reader instanceof AutoCloseable) ((AutoCloseable) reader).close();
        } catch (Throwable t) {
        }
    }

    /**
     * Rethrows the given throwable without wrapping it, checked or not.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable is thrown unchanged. The return type lets callers
        // write "throw sneakyThrow(t)"; the method never returns normally.
        throw (T) thrown;
    }
}
