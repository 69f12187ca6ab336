package archive;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The terminal's command thread: takes typed lines off the queue one at a time and evaluates them
 * through the frame's controller, so the event dispatch thread never waits on the shell or the
 * server.
 */
final class CommandRunner implements Runnable
{
  final BlockingQueue<CommandTask> queue = new LinkedBlockingQueue<CommandTask>();

  private final TerminalFrame frame;
  private final CommandRunnerListener listener;
  private final CommandRunnerCallback callback;

  CommandRunner(TerminalFrame frame, TerminalFrame owner, CommandRunnerListener listener,
      CommandRunnerCallback callback)
  {
    this.frame = frame;
    this.listener = listener;
    this.callback = callback;
  }

  @Override
  public void run()
  {
    Thread.currentThread().setName("aterm-command-runner");
    while (true)
    {
      CommandTask task;
      try
      {
        task = queue.take();
      }
      catch (InterruptedException e)
      {
        return;
      }
      boolean valid = true;
      listener.started(task);
      try
      {
        valid = frame.completer.isValidCommand(task.command());
      }
      catch (Throwable t)
      {
        frame.console.println("error: " + t);
      }
      finally
      {
        callback.completed(task, valid);
      }
    }
  }
}
