package archive;

import java.util.TimeZone;

/**
 * The time zone dates are shown in; null means the JVM default zone.
 */
public final class TimeZoneSettings {

	private TimeZoneSettings() {
	}

	public static TimeZone timeZone() {
		return null;
	}

}
