package archive;

import javax.swing.SwingUtilities;

/**
 * Run after each line: flushes the output and, on the event dispatch thread, shows a new prompt
 * on a fresh line.
 */
final class CommandRunnerCallback implements Runnable
{
  private final TerminalFrame frame;

  CommandRunnerCallback(TerminalFrame frame)
  {
    this.frame = frame;
  }

  void completed(CommandTask task, boolean valid)
  {
    frame.console.flush();
    try
    {
      SwingUtilities.invokeAndWait(this);
    }
    catch (Throwable t)
    {
    }
  }

  @Override
  public void run()
  {
    String text = frame.textArea.getText();
    if (text.length() > 0 && !text.endsWith("\n"))
    {
      frame.console.println();
      frame.console.flush();
    }
    frame.showPrompt();
  }
}
