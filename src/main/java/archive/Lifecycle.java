package archive;

/**
 * Paired start and finish callbacks; neither takes arguments or declares checked exceptions.
 */
public interface Lifecycle {



	public void start();

	public void finish();

	/** A file to be written could not be read and was skipped. */
	public void onUnreadable();

}
