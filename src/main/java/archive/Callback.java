package archive;

/**
 * One unit of work, with no arguments, no result and no checked exceptions.
 */
public interface Callback
{
  /** Perform the work that this 'Task' represents. */
	
  void perform();
}
