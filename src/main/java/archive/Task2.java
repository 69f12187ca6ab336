package archive;

/**
 * One unit of work, with no arguments, no result and no checked exceptions.
 */
public interface Task2
{
  /** Perform the work that this 'Task' represents. */
	
  void perform();
}
