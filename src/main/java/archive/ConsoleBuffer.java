package archive;

import javax.swing.SwingUtilities;

/**
 * A buffer for a ConsoleStream.
 */
final class ConsoleBuffer implements Runnable
{
    /**
     * The output buffer.
     */
    StringBuffer text;

    /**
     * The stream this buffer buffers.
     */
    private ConsoleStream stream;

    /**
     * Creates a new ConsoleBuffer.
     */
    ConsoleBuffer(ConsoleStream stream)
    {
        this.stream = stream;
        this.text = new StringBuffer(1024);
    }

    /**
     * Appends the given character to the buffer.
     */
    final void appendChar(char c)
    {
        text.append(c);
    }

    /**
     * Appends the given string to the buffer.
     */
    final void append(String s)
    {
        text.append(s);
    }

    /**
     * Appends the given string and a line break to the buffer.
     */
    final void appendLine(String s, boolean flush)
    {
        text.append(s);
        text.append('\n');
    }

    /**
     * Flushes this buffer to the console on the event dispatch thread.
     */
    public final void flush()
    {
        boolean flushed = false;
        // Stops when interrupted, keeping the interrupt status; any other failure is rethrown.
        while (!flushed) try
        {
            // invokeAndWait cannot be called from the event dispatch thread, so run is called
            // directly there.
            if (SwingUtilities.isEventDispatchThread()) run();
            else SwingUtilities.invokeAndWait(this);
            flushed = true;
        }
        catch (InterruptedException err) { Thread.currentThread().interrupt(); return; }
        catch (Throwable err) { throw new RuntimeException(err); }
    }

    /**
     * Clear this builder.
     */
    public final void clear()
    {
        text.setLength(0);
    }

    /**
     * Writes the buffered text to the console and clears the buffer.
     */
    public final void run()
    {
        // The buffer is copied and cleared together, then the copy is written.
        String s;
        synchronized (text)
        {
            s = text.toString();
            clear();
        }
        stream.owner.appendOutput(s);
    }
}
