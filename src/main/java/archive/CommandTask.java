package archive;

/**
 * One typed line waiting for the command runner.
 */
final class CommandTask
{
  final String text;
  final String extra;

  CommandTask(CommandRunner runner, String text, String extra)
  {
    this.text = text;
    this.extra = extra;
  }

  /**
   * The line to evaluate: the text, followed by any extra input.
   */
  String command()
  {
    return (text != null ? text : "") + (extra != null ? extra : "");
  }
}
