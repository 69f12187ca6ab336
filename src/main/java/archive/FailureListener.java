package archive;

/**
 * Told when the service it listens to fails.
 */
public interface FailureListener {
	void fail(Throwable failure);
}
