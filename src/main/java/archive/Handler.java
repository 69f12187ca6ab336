package archive;

/**
 * Runs one unit of work handed to a worker pool.
 */
public interface Handler {

	public void execute(Object work) throws Exception;
}
