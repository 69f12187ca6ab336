/*
 * Sends PrintStream output to a TerminalFrame. print calls collect text in a ConsoleBuffer.
 * println calls also push that text to the frame once more than 2048 characters are waiting, and
 * flush pushes it at any size. Raw write calls go to the frame at once when made on the event
 * dispatch thread and are buffered otherwise. None of these methods pass text to the
 * NullOutputStream given to the superclass; TerminalFrame.appendOutput is where all text lands.
 */
package archive;

import java.io.PrintStream;

import javax.swing.SwingUtilities;

/**
 * A PrintStream implementation which routes its output to a TerminalFrame.
 */
final class ConsoleStream extends PrintStream {
    /**
     * ConsoleBuffer.run reads this buffer's text: it copies and empties it under a lock on that
     * StringBuffer, then hands the copy to owner.
     */
    ConsoleBuffer buffer = new ConsoleBuffer(this);
    final TerminalFrame owner;
    public ConsoleStream(TerminalFrame owner) {
        super(new NullOutputStream());
        this.owner = owner;
    }
    /**
     * The print overloads only append, so nothing reaches the frame until a println crosses the
     * size limit or flush is called.
     */
    public final void print(final boolean b) {
        if (b) {
            buffer.append("true");
        } else {
            buffer.append("false");
        }
    }
    public final void print(final char c) {
        buffer.appendChar(c);
    }
    public final void print(final char[] str) {
        buffer.text.append(str);
    }
    public final void print(final double d) {
        buffer.append(String.valueOf(d));
    }
    public final void print(final float f) {
        buffer.append(String.valueOf(f));
    }
    public final void print(final int i) {
        buffer.append(String.valueOf(i));
    }
    public final void print(final long l) {
        buffer.append(String.valueOf(l));
    }
    public final void print(final Object obj) {
        buffer.append(String.valueOf(obj));
    }
    public final void print(final String s) {
        buffer.append(s);
    }
    public final void println() {
        buffer.appendChar('\n');
        flushIfLarge();
    }
    public final void println(final boolean b) {
        if (b) {
            buffer.appendLine("true", true);
        } else {
            buffer.appendLine("false", true);
        }
        flushIfLarge();
    }
    public final void println(final char c) {
        buffer.text.append(c).append('\n');
        flushIfLarge();
    }
    public final void println(final char[] str) {
        buffer.text.append(str).append('\n');
        flushIfLarge();
    }
    public final void println(final double d) {
        buffer.appendLine(String.valueOf(d), true);
        flushIfLarge();
    }
    public final void println(final float f) {
        buffer.appendLine(String.valueOf(f), true);
        flushIfLarge();
    }
    public final void println(final int i) {
        buffer.appendLine(String.valueOf(i), true);
        flushIfLarge();
    }
    public final void println(final long l) {
        buffer.appendLine(String.valueOf(l), true);
        flushIfLarge();
    }
    public final void println(final Object obj) {
        buffer.appendLine(String.valueOf(obj), true);
        flushIfLarge();
    }
    public final void println(final String x) {
        buffer.appendLine(x, true);
        flushIfLarge();
    }
    /**
     * The test is strictly greater than: with 2048 characters buffered nothing is sent, and with
     * 2049 the whole buffer goes out. ConsoleBuffer.flush blocks a thread other than the dispatch
     * thread until the frame has the text.
     */
    private void flushIfLarge() {
        final ConsoleBuffer b = buffer;
        if (b.text.length() > 2048) {
            b.flush();
        }
    }
    public final void flush() {
        buffer.flush();
    }
    /**
     * On the dispatch thread the bytes go straight to the frame, since that thread cannot wait on
     * itself. Text from earlier print calls still held in the buffer therefore appears after them.
     * Bytes are decoded with the platform default charset.
     */
    public final void write(final byte[] buf, final int offset, final int length) {
        if (SwingUtilities.isEventDispatchThread()) {
            owner.appendOutput(new String(buf, offset, length));
        } else {
            final ConsoleBuffer b = buffer;
            // Off the dispatch thread, a buffer holding 1024 or more characters is emptied first
            // and the new text is appended afterwards, so one large write can leave more than 1024
            // characters waiting.
            if (b.text.length() >= 1024)
                b.flush();
            b.text.append(new String(buf, offset, length));
        }
    }
    /**
     * Each int becomes one char, so a multi-byte character written byte by byte is not recombined.
     */
    public final void write(final int b) {
        if (SwingUtilities.isEventDispatchThread()) {
            owner.appendOutput(new StringBuilder().append((char) b).toString());
        } else {
            buffer.appendChar((char) b);
        }
    }
}
