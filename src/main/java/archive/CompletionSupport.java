package archive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Completes the command word being typed against the names of the shell's commands.
 */
public final class CompletionSupport
{
  private CompletionSupport()
  {
  }

  /**
   * The commands whose names start with the fragment, sorted by name. Only the first word can be
   * completed: a fragment holding white space (arguments already typed) has no completions, nor has
   * an empty one.
   */
  public static Collection<Completion> findCompletions(String fragment, CommandSet commands)
  {
    List<Completion> result = new ArrayList<Completion>();
    if (commands == null || fragment == null || fragment.length() == 0)
      return result;
    for (int i = 0; i < fragment.length(); i++)
    {
      if (Character.isWhitespace(fragment.charAt(i)))
        return result;
    }
    for (Object key : commands.asMap().keySet())
    {
      String name = String.valueOf(key);
      if (name.startsWith(fragment))
        result.add(new Completion(name));
    }
    Collections.sort(result);
    return result;
  }
}
