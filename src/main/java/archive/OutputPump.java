/*
 * Copies every line from a reader to a LinePrinter on its own thread and swallows read and write
 * errors. awaitDone blocks another thread until the copy loop has ended.
 */
package archive;

public final class OutputPump implements java.lang.Runnable {
  private LinePrinter sink;
  private java.io.BufferedReader reader;
  private boolean done;

  public OutputPump(final java.io.BufferedReader r, final LinePrinter s) {
    reader = r;
    sink = s;
    done = false;
  }

  public synchronized final void awaitDone() {
    while (!done) {
      try {
        // Looping on the flag guards against spurious wakeups. Interrupts are ignored, so the wait
        // continues until markDone runs.
        wait();
      } catch (java.lang.Throwable ignored) {
      }
    }
  }

  @Override
  public final void run() {
    PooledThread.currentThread().setName("OutputSink");
    try {
      java.lang.String s = reader.readLine();
      while (s != null) {
        sink.writeLine(s);
        s = reader.readLine();
      }
    } catch (java.lang.Throwable ignored) {
    } finally {
      // Set at end of stream and after a read failure alike.
      markDone();
    }
  }

  private synchronized void markDone() {
    done = true;
    notify();
  }

}
