package archive;

/**
 * A duration in milliseconds.
 */
public final class Timeout {
	public final long millis;

	public Timeout(long millis) {
		this.millis = millis;
	}
}
