package archive;

/**
 * Told when the service it listens to fails.
 */
public interface Listener2 {
	void fail(Throwable failure);
}
