/*
 * Runnable holding a line and the resetInput flag, so printLine can run printLineNow later on the
 * Swing event thread.
 */
package archive;

final class PrintLineTask implements Runnable
{
  private String line;
  private boolean resetInput;
  private TerminalFrame frame;

  PrintLineTask(TerminalFrame frame, String line, boolean resetInput)
  {
    this.frame = frame;
    this.line = line;
    this.resetInput = resetInput;
  }

  @Override
  public final void run()
  {
    frame.printLineNow(line, resetInput);
  }
}
