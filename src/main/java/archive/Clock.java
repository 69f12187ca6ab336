package archive;

import java.util.Date;

/**
 * The program's time source. All wall-clock readings share System.currentTimeMillis, so values
 * from the different getters may be mixed.
 */
public final class Clock {

	private Clock() {
	}

	/** Milliseconds since the epoch. */
	public static long now() {
		return System.currentTimeMillis();
	}

	public static long currentTime() {
		return now();
	}

	public static long currentTimeMillis() {
		return now();
	}

	public static long currentMillis() {
		return now();
	}

	public static Date currentDate() {
		return new Date(now());
	}

	/** A monotonic reading in nanoseconds, for measuring intervals. */
	public static long nanoTime() {
		return System.nanoTime();
	}
}
