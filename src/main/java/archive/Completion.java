package archive;

import java.io.PrintStream;

/**
 * One candidate for Tab completion: a command name.
 */
public final class Completion implements Comparable<Completion>
{
  public final String name;

  public Completion(String name)
  {
    this.name = name;
  }

  public void printTo(PrintStream out)
  {
    out.println("  " + name);
  }

  @Override
  public int compareTo(Completion o)
  {
    return name.compareTo(o.name);
  }

  @Override
  public String toString()
  {
    return name;
  }
}
