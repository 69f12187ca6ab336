package archive;

/**
 * Told when the runner starts a line: ends the input line, so that the output starts on a line of
 * its own.
 */
final class CommandRunnerListener
{
  private final TerminalFrame frame;

  CommandRunnerListener(TerminalFrame frame)
  {
    this.frame = frame;
  }

  void started(CommandTask task)
  {
    frame.console.println();
    frame.console.flush();
  }
}
