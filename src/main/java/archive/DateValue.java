package archive;

import java.text.SimpleDateFormat;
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
		SimpleDateFormat f = new SimpleDateFormat(millis ? "dd-MMM-yyyy HH:mm:ss.SSS" : "dd-MMM-yyyy HH:mm:ss", LocaleSettings.locale());
		if (zone != null) {
			f.setTimeZone(zone);
		}
		return f.format(this);
	}

	@Override
	public String toString() {
		return format(TimeZoneSettings.timeZone(), false);
	}

}
