/*
 * Writes a throwable's stack trace to standard output through LogWriter. When a message is given,
 * it goes first, followed by a colon and a newline.
 */
package archive;

public final class ErrorLog {
  public static void print(final java.lang.Throwable t) {
    print(null, t);
  }

  public static void print(final java.lang.String message, final java.lang.Throwable t) {
    if (!Utils.isEmpty(errors)) {
      for (java.lang.Object o : errors) {
      }
    } else if (message == null) {
      LogWriter.write(java.lang.System.out, 1, Utils.stackTraceString(t));
    } else {
      LogWriter.write(java.lang.System.out, 1, message + ":\n" + Utils.stackTraceString(t));
    }
  }

  private static java.util.List errors = new java.util.Vector();
}
