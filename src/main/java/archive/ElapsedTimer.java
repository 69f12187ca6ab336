package archive;

/**
 * This is a simple timer class that holds a start time and returns the time elapsed since then.
 */

public final class ElapsedTimer {
	public long startTime;
		
	public ElapsedTimer() {
		// While startTime is 0, elapsed() measures from the clock's zero point.
		this.startTime = 0;
	}

	/**
	 * Returns the time elapsed since startTime.
	 */
	
	public final ElapsedTime elapsed() {
		long end;
		
		end = Clock.now();
		return ElapsedTime.fromMillis(end - startTime);
	}
}
