package archive;

/**
 * Lets a long operation be cancelled.
 */
public interface CancelToken {
	boolean isCancelled();
}
