/*
 * Orders Date objects by time, except that two dates at most 24 hours apart compare equal when
 * they share a day of year in the default calendar. All other pairs go to Utils.compareMillis with
 * the millisecond difference.
 */
package archive;

import java.util.Calendar;
import java.util.Date;

public final class DateComparator implements java.util.Comparator {
  @Override
  public final int compare(final java.lang.Object arg0, final java.lang.Object arg1) {
    Date d0 = (Date) arg0;
    Date d1 = (Date) arg1;
    long diff = d0.getTime() - d1.getTime();
    // less than one day apart
    if (java.lang.Math.abs(diff) <= 86400000L) {
      Calendar cal0 = Calendar.getInstance();
      cal0.setTime(d0);
      int day0 = cal0.get(Calendar.DAY_OF_YEAR);
      cal0.setTime(d1);
      int day1 = cal0.get(Calendar.DAY_OF_YEAR);
      if (day0 == day1) {
        return 0;
      }
    }
    return Utils.compareMillis(diff);
  }
}
