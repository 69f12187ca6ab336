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
    if (t instanceof RuntimeException)
      return (RuntimeException) t;
    if (t instanceof java.lang.Error)
      throw (java.lang.Error) t;
    return new RuntimeException(t.getMessage(), t);
  }
}
