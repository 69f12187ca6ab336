package archive;

/**
 * Told when an export run starts and stops, and of the items and bytes done.
 */
public interface Listener {

	public void start();

	public void stop();

	public void update(long items, long bytes);
}
