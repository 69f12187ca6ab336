/*
 * Runnable that clears the given frame's text area when run.
 */
package archive;

final class ClearTextTask implements Runnable
{
  private TerminalFrame frame;

  ClearTextTask(TerminalFrame frame)
  {
    this.frame = frame;
  }

  @Override
  public final void run()
  {
    frame.clearText();
  }
}
