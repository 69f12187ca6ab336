package archive;

import java.util.Date;
import java.util.TimeZone;

/**
 * A date computed from a date expression; formats itself as dd-MMM-yyyy HH:mm:ss[.SSS].
 */
public final class DateValue extends Date {

	public DateValue(Date d) {
		super(d.getTime());
	}

	public String format(TimeZone zone, boolean millis) {
		return DateParser.formatDateTime(this, zone, millis);
	}

	@Override
	public String toString() {
		return format(TimeZoneSettings.timeZone(), false);
	}

}
