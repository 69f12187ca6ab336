/*
 * Describes a date type. parse reads text through DateTime.parse in the JVM default time zone,
 * while format, normalize and the static format helpers write dates with dd-MMM-yyyy patterns. The
 * fuzzy setting decides whether a time of day is shown: when fuzzy.maybeTrue() holds, times are
 * written to minutes, seconds or milliseconds according to withTime and withMillis, and otherwise
 * only the date is written. normalize turns the words now, today and epoch, and any parseable
 * date, into that canonical text. The static block builds the two description texts, each
 * embedding the epoch as formatted at class load.
 */
package archive;

import arc.dtype.Fuzzy;
import arc.utils.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// ----------------------------------------------------------------------------
/**
 * Parses a string representation of a date (or any kind of date stamp) and returns a Date object
 * for it.
*/
// ----------------------------------------------------------------------------
public final class DateParser extends Type {
    private static DateParser DEFAULT;
    private static String DESCRIPTION_WITH_TIME;
    private static String DESCRIPTION;
    /**
     * Chooses between the with-time and date-only forms in describe, createFormatter and format,
     * and is passed to DateTime.parse.
     */
    private Fuzzy fuzzy;
    private boolean withTime;
    /**
     * Millisecond output also needs withTime, and a fuzzy value for which maybeTrue holds.
     */
    private boolean withMillis;

    public DateParser() {
        this(Fuzzy.YES);
    }

    public DateParser(final Fuzzy fuzzy) {
        this.withTime = true;
        this.withMillis = false;
        this.fuzzy = fuzzy;
    }

    private void setFuzzy(final boolean fuzzy) {
        this.fuzzy = Fuzzy.of(fuzzy);
    }

    public final boolean sameAs(final Type t) {
        boolean s = super.sameAs(t);
        if (!s) {
            return false;
        }
        final DateParser dp = (DateParser) t;
        // Two date types match only if fuzzy, withTime and withMillis all agree.
        if (!this.fuzzy.equals(dp.fuzzy)) {
            return false;
        }
        if (this.withTime != dp.withTime) {
            return false;
        }
        if (this.withMillis != dp.withMillis) {
            return false;
        }
        return true;
    }

    public final boolean accepts(final String dateString) {
        if (dateString == null) {
            return false;
        }
        // Any failure, checked or not, or a null result from parse, makes the text unacceptable.
        try {
            final Date v = (Date) this.parse(dateString);
            return v != null;
        }
        catch (Throwable t) {
            return false;
        }
    }

    public final Object parse(final Object dateValue) throws ParseException {
        // A Date, including any subclass, is returned unchanged; other objects are read from their
        // toString in the default zone.
        if (!(dateValue instanceof Date)) {
            final String d = dateValue.toString();
            final TimeZone tz = TimeZone.getDefault();
            return DateTime.parse(d, tz, this.fuzzy, this.withTime, false);
        }
        return dateValue;
    }

    public final String normalize(final String dateType) throws ParseException {
        // Null is returned as null, and text that DateTime.parseOrNull cannot read is returned
        // unchanged rather than rejected.
        if (dateType == null) {
            return dateType;
        }
        // The symbolic words match in any case. "today" always drops the time, while "now" keeps
        // whatever precision createFormatter picks.
        if (dateType.equalsIgnoreCase("now")) {
            return this.createFormatter().format(Clock.now());
        }
        if (dateType.equalsIgnoreCase("today")) {
            return new SimpleDateFormat("dd-MMM-yyyy", LocaleSettings.locale()).format(Clock.now());
        }
        if (dateType.equalsIgnoreCase("epoch")) {
            return formatEpoch();
        }
        final Date d;
        if ((d = DateTime.parseOrNull(dateType, null)) != null) {
            return this.createFormatter().format(d);
        }
        return dateType;
    }

    private SimpleDateFormat createFormatter() {
        String format = null;
        // The pattern is chosen as follows. With maybeTrue, withTime and withMillis all true it is
        // dd-MMM-yyyy HH:mm:ss.SSS; without withMillis it stops at seconds; without withTime it
        // stops at minutes; when maybeTrue is false it is the date alone.
        if (this.fuzzy.maybeTrue()) {
            if (this.withTime) {
                if (this.withMillis) {
                    format = "dd-MMM-yyyy HH:mm:ss.SSS";
                }
                else {
                    format = "dd-MMM-yyyy HH:mm:ss";
                }
            }
            else {
                format = "dd-MMM-yyyy HH:mm";
            }
        }
        else {
            format = "dd-MMM-yyyy";
        }
        // No time zone is set here, so the formatter uses the JVM default zone.
        return new SimpleDateFormat(format, LocaleSettings.locale());
    }

    /**
     * The epoch is Date(0L) shown in the JVM default zone and the LocaleSettings locale, so its
     * text varies with both.
     */
    private static String formatEpoch() {
        final SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", LocaleSettings.locale());
        return format.format(new Date(0L));
    }

    public static Date parseDate(final String dateString) throws ParseException {
        TimeZone tz = TimeZone.getDefault();
        return DateTime.parseDate(dateString, tz);
    }

    /**
     * Makes the same call as parseDate: DateTime.parseDate in the JVM default zone.
     */
    public static Date parseDefaultDate(final String dateString) throws ParseException {
        TimeZone tz = TimeZone.getDefault();
        return DateTime.parseDate(dateString, tz);
    }

    public final String describe() {
        // YES, MAYBE and UNKNOWN select the description that mentions times; NO, and any other
        // value, select the date-only description.
        switch (this.fuzzy) {
            case YES:
            case MAYBE:
            case UNKNOWN: {
                return DateParser.DESCRIPTION_WITH_TIME;
            }
            case NO: {
                return DateParser.DESCRIPTION;
            }
            default: {
                return DateParser.DESCRIPTION;
            }
        }
    }

    public final int typeCode() {
        return 4;
    }

    public final String typeName() {
        return "date";
    }

    public static String formatDate(final Date date) {
        if (date == null) {
            return null;
        }
        final java.text.DateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", LocaleSettings.locale());
        return f.format(date);
    }

    public static String formatDateInZone(final Date date, final TimeZone zone) {
        if (date == null) {
            return null;
        }
        final java.text.DateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm", LocaleSettings.locale());
        // A null zone leaves the JVM default zone in place; formatDateTime and format follow the
        // same rule.
        if (zone != null) {
            f.setTimeZone(zone);
        }
        return f.format(date);
    }

    public static String formatDateTime(final Date date, final TimeZone zone, final boolean millis) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat f;
        if (millis) {
            f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS", LocaleSettings.locale());
        }
        else {
            f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", LocaleSettings.locale());
        }
        if (zone != null) {
            f.setTimeZone(zone);
        }
        return f.format(date);
    }

    public static String formatDateOnly(final Date date, final TimeZone zone) {
        if (date == null) {
            return null;
        }
        final SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy", LocaleSettings.locale());
        f.setTimeZone(zone);
        return f.format(date);
    }

    private static String formatWith(final java.text.DateFormat f, final Date date) {
        if (date == null) {
            return null;
        }
        return f.format(date);
    }

    public final String format(final Object d) {
        if (d instanceof String) {
            // Strings pass through unformatted. Null falls through to formatWith and comes back as
            // null, and other non-Date objects fail the cast.
            return (String) d;
        }
        final Date date = (Date) d;
        final TimeZone zone = TimeZoneSettings.timeZone();
        if (date instanceof DateValue) {
            // A DateValue formats itself in the TimeZoneSettings zone, and shows milliseconds only
            // when maybeTrue, withTime and withMillis all hold.
            return ((DateValue) date).format(zone, this.fuzzy.maybeTrue() && this.withTime && this.withMillis);
        }
        if (this.fuzzy.maybeTrue()) {
            java.text.DateFormat f = null;
            if (this.withTime) {
                if (this.withMillis) {
                    // These formatters use the JVM default locale, unlike createFormatter, which
                    // uses LocaleSettings.locale(); the pattern choice is the same.
                    f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS");
                }
                else {
                    f = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                }
            }
            else {
                f = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            }
            if (zone != null) {
                f.setTimeZone(zone);
            }
            return formatWith(f, date);
        }
        java.text.DateFormat f = new SimpleDateFormat("dd-MMM-yyyy");
        if (zone != null) {
            f.setTimeZone(zone);
        }
        return formatWith(f, (Date) d);
    }

    public final Class valueClass() {
        return Date.class;
    }

    public final String[] getChoices(final Object defaultValue) {
        // A date type has no fixed list of choices.
        return null;
    }

    static {
        new DateParser().setFuzzy(false);
        // DEFAULT uses Fuzzy.YES through the no-argument constructor.
        DateParser.DEFAULT = new DateParser();
        final DateParser millisParser = new DateParser();
        millisParser.setFuzzy(true);
        millisParser.withMillis = true;
        // Both description texts are computed once at class load, so the embedded epoch reflects
        // the zone and locale in effect at that time.
        DateParser.DESCRIPTION_WITH_TIME = "Date in the format 'DD-MMM-YYYY' or 'DD-MMM-YYYY HH:MM:SS' with a 24 hour clock. The time is optional. Dates use the proleptic Gregorian and Julian calendar. Dates also support the symbolic values: "
            + "['now' is current time, " + "'today' is current date, " + "'epoch' is the origin of time values ("
            + formatEpoch() + ")]. Expressions of the form: '<date> <+|-> <range> <unit>' where unit is one of: "
            + "[sec,min,hour,day,week,month,year]";
        DateParser.DESCRIPTION = "Date in the format 'DD-MMM-YYYY'. Dates use the proleptic Gregorian and Julian calendar. Dates also support the symbolic values: "
            + "['now' is current time, "
            + "'today' is current date, "
            + "'epoch' is the origin of date values ("
            + formatWith(new SimpleDateFormat("dd-MMM-yyyy", LocaleSettings.locale()), new Date(0L))
            + ")]. Expressions of the form: '<date> <+|-> <range> <unit>' where unit is one of: "
            + "[sec,min,hour,day,week,month,year]";
        final TimeZone gmtTZ = TimeZone.getTimeZone("UTC");
    }
}
