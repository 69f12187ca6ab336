package archive;

import java.util.Collection;

/**
 * What the terminal needs from its controller: run a typed line, and complete a fragment of one.
 */
public interface CompletionSource
{
  /**
   * Evaluates the command line; false when it must not be kept.
   */
  boolean isValidCommand(String command);

  /**
   * The {@link Completion}s whose names start with the fragment.
   */
  Collection findCompletions(String fragment);
}
