package archive;

/**
 * Wraps a checked exception so it can leave a method that declares none.
 */
public final class Exceptions
{
  private Exceptions()
  {
  }

  public static RuntimeException wrap(Throwable t)
  {
    return ArgumentChecks.toUnchecked(t);
  }
}
