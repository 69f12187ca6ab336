package archive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Helpers for the values that expressions produce. The comparisons return the sign of the
 * ordering, or Integer.MIN_VALUE when the two values cannot be compared.
 */
public final class ValueUtil {

	private ValueUtil() {
	}

	public static List toList(Object[] values) {
		return new ArrayList(Arrays.asList(values));
	}

	/**
	 * Values of the same kind: numbers numerically, dates by time, other Comparables of one class
	 * by compareTo.
	 */
	public static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		if (a instanceof Date && b instanceof Date) {
			return Long.signum(((Date) a).getTime() - ((Date) b).getTime());
		}
		if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
			return Integer.signum(((Comparable) a).compareTo(b));
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Any two values by their string forms.
	 */
	public static int compareFallback(Object a, Object b) {
		if (a == null || b == null) {
			return Integer.MIN_VALUE;
		}
		return Integer.signum(a.toString().compareTo(b.toString()));
	}

}
