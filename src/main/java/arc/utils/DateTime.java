package arc.utils;

import arc.dtype.Fuzzy;

import archive.Clock;
import archive.DateParser;
import archive.LocaleSettings;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Reads and writes dates in the form dd-MMM-yyyy[ HH:mm[:ss[.SSS]]], the symbolic values now,
 * today and epoch, and expressions '&lt;date&gt; +|- &lt;n&gt; &lt;unit&gt;' where unit is sec, min,
 * hour, day, week, month or year (plural and long forms are accepted too).
 */
public final class DateTime {

	private static final String[] DATE_TIME_FORMATS = { "dd-MMM-yyyy HH:mm:ss.SSS", "dd-MMM-yyyy HH:mm:ss", "dd-MMM-yyyy HH:mm" };
	private static final String DATE_FORMAT = "dd-MMM-yyyy";

	private DateTime() {
	}

	/**
	 * Parses in the JVM default zone.
	 */
	public static Date parse(String s) throws ParseException {
		return parse(s, null);
	}

	/**
	 * Parses with a time of day allowed; a null zone means the JVM default zone.
	 */
	public static Date parse(String s, TimeZone tz) throws ParseException {
		return parse(s, tz, Fuzzy.YES, true, false);
	}

	/**
	 * Parses a date or date expression. A time of day is accepted only when fuzzy may be true;
	 * lenient lets out-of-range fields roll over.
	 */
	public static Date parse(String s, TimeZone tz, Fuzzy fuzzy, boolean withTime, boolean lenient) throws ParseException {
		if (s == null) {
			throw new ParseException("No date given", 0);
		}
		if (tz == null) {
			tz = TimeZone.getDefault();
		}
		String text = s.trim();
		// An offset expression: the last '+' or '-' that is followed by "<n> <unit>".
		java.util.regex.Matcher m = java.util.regex.Pattern
				.compile("^(.*?)\\s*([+-])\\s*([0-9]+)\\s*([a-zA-Z]+)$").matcher(text);
		if (m.matches() && m.group(1).length() > 0) {
			Date base = parse(m.group(1), tz, fuzzy, withTime, lenient);
			int n = Integer.parseInt(m.group(3));
			if (m.group(2).equals("-")) {
				n = -n;
			}
			Calendar c = Calendar.getInstance(tz, LocaleSettings.locale());
			c.setTime(base);
			c.add(unitField(m.group(4), s), n);
			return c.getTime();
		}
		if (text.equalsIgnoreCase("now")) {
			return new Date(Clock.now());
		}
		if (text.equalsIgnoreCase("epoch")) {
			return new Date(0L);
		}
		if (text.equalsIgnoreCase("today")) {
			Calendar c = Calendar.getInstance(tz, LocaleSettings.locale());
			c.setTimeInMillis(Clock.now());
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			return c.getTime();
		}
		if (fuzzy == null || fuzzy.maybeTrue()) {
			for (String f : DATE_TIME_FORMATS) {
				Date d = parseWith(f, text, tz, lenient);
				if (d != null) {
					return d;
				}
			}
		}
		Date d = parseWith(DATE_FORMAT, text, tz, lenient);
		if (d != null) {
			return d;
		}
		throw new ParseException("Invalid date '" + s + "': expected 'dd-MMM-yyyy"
				+ ((fuzzy == null || fuzzy.maybeTrue()) ? "[ HH:mm[:ss[.SSS]]]" : "") + "'", 0);
	}

	/**
	 * Like parse(String, TimeZone), but null for text that is not a date.
	 */
	public static Date parseOrNull(String s, TimeZone tz) {
		try {
			return parse(s, tz);
		} catch (ParseException ex) {
			return null;
		}
	}

	public static Date parseDate(String s, TimeZone tz) throws ParseException {
		return parse(s, tz);
	}

	/**
	 * The current time as dd-MMM-yyyy HH:mm:ss, with .SSS when millis is set.
	 */
	public static String timestamp(boolean millis) {
		return DateParser.formatDateTime(new Date(Clock.now()), null, millis);
	}

	private static Date parseWith(String format, String text, TimeZone tz, boolean lenient) {
		SimpleDateFormat f = new SimpleDateFormat(format, LocaleSettings.locale());
		f.setTimeZone(tz);
		f.setLenient(lenient);
		ParsePosition pos = new ParsePosition(0);
		Date d = f.parse(text, pos);
		if (d == null || pos.getIndex() != text.length()) {
			return null;
		}
		return d;
	}

	private static int unitField(String unit, String s) throws ParseException {
		String u = unit.toLowerCase();
		if (u.startsWith("ms") || u.startsWith("milli")) {
			return Calendar.MILLISECOND;
		}
		if (u.startsWith("sec")) {
			return Calendar.SECOND;
		}
		if (u.startsWith("min")) {
			return Calendar.MINUTE;
		}
		if (u.startsWith("hour")) {
			return Calendar.HOUR_OF_DAY;
		}
		if (u.startsWith("day")) {
			return Calendar.DAY_OF_MONTH;
		}
		if (u.startsWith("week")) {
			return Calendar.WEEK_OF_YEAR;
		}
		if (u.startsWith("month")) {
			return Calendar.MONTH;
		}
		if (u.startsWith("year")) {
			return Calendar.YEAR;
		}
		throw new ParseException("Invalid unit '" + unit + "' in date expression '" + s + "'", 0);
	}

}
