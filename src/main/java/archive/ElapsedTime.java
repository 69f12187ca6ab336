/*
 * Holds a duration split into days, hours, minutes, seconds and milliseconds, built through
 * fromMillis or sum. It prints as an optional day count followed by hh:mm:ss.mmm.
 */
package archive;

public final class ElapsedTime {
  public int days;
  public int hours;
  public int minutes;
  public int seconds;
  private int millis;

  private ElapsedTime(final int daysV, final int hoursV, final int minutesV, final int secondsV, final int millisV) {
    days = daysV;
    hours = hoursV;
    minutes = minutesV;
    seconds = secondsV;
    millis = millisV;
  }

  /**
   * Example: 90061001 ms prints as "1 01:01:01.001". The day prefix is omitted when days is zero.
   */
  @Override
  public final java.lang.String toString() {
    java.lang.String s = "";
    if (days != 0) {
      s += days + " ";
    }
    java.text.NumberFormat intFormat = java.text.NumberFormat.getIntegerInstance();
    intFormat.setMinimumIntegerDigits(2);
    s += intFormat.format(hours);
    s += ":";
    s += intFormat.format(minutes);
    s += ":";
    s += intFormat.format(seconds);
    s += ".";
    intFormat.setMinimumIntegerDigits(3);
    s += intFormat.format(millis);
    return s;
  }

  /**
   * Division truncates toward zero, so negative input makes every field zero or negative. For
   * example, -1500 gives -1 second and -500 ms.
   */
  public static ElapsedTime fromMillis(final long millis) {
    int days = (int) (millis / 86400000L);
    // Multiplying by a long literal keeps days * 86400000 from overflowing int.
    long remaining = millis - days * 86400000L;
    int hours = (int) (remaining / 3600000L);
    remaining -= hours * 3600000;
    int minutes = (int) (remaining / 60000L);
    remaining -= minutes * 60000;
    int seconds = (int) (remaining / 1000L);
    remaining -= seconds * 1000;
    int millisInt = (int) remaining;
    return new ElapsedTime(days, hours, minutes, seconds, millisInt);
  }

  private long totalMillis() {
    long total = millis;
    total += seconds * 1000L;
    total += minutes * 60000L;
    total += hours * 3600000L;
    total += days * 86400000L;
    return total;
  }

  public final double totalSeconds() {
    return ((double) totalMillis()) / 1000.0;
  }

  /**
   * A null operand returns the other operand itself, so two nulls yield null. Otherwise the two
   * totals are added and split again.
   */
  public static ElapsedTime sum(final ElapsedTime et0, final ElapsedTime et1) {
    if (et0 == null) {
      return et1;
    }
    if (et1 == null) {
      return et0;
    }
    return fromMillis(et0.totalMillis() + et1.totalMillis());
  }

}
