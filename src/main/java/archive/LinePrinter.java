/*
 * Prints and flushes each line under the instance lock, so threads sharing one printer write whole
 * lines.
 */
package archive;

public final class LinePrinter {
  private java.io.PrintStream stream;

  public LinePrinter(final java.io.PrintStream s) {
    stream = s;
  }

  public synchronized final void writeLine(final java.lang.String s) {
    stream.println(s);
    stream.flush();
  }
}
