package archive;

import java.util.Date;

/**
 * Compares values of different kinds by converting the string side to the other side's kind:
 * a number with numeric text, a date with date text, a boolean with "true"/"false".
 * Returns the sign of the ordering, or Integer.MIN_VALUE when no such conversion applies.
 */
public final class TypedComparison {

	private TypedComparison() {
	}

	public static int compare(Object a, Object b) {
		if (a instanceof String && !(b instanceof String)) {
			int r = compare(b, a);
			return (r == Integer.MIN_VALUE) ? r : -r;
		}
		if (!(b instanceof String) || a instanceof String) {
			return Integer.MIN_VALUE;
		}
		String s = ((String) b).trim();
		if (a instanceof Number) {
			try {
				return Double.compare(((Number) a).doubleValue(), Double.parseDouble(s));
			} catch (NumberFormatException ex) {
				return Integer.MIN_VALUE;
			}
		}
		if (a instanceof Boolean) {
			if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
				return Boolean.compare((Boolean) a, Boolean.parseBoolean(s));
			}
			return Integer.MIN_VALUE;
		}
		if (a instanceof Date) {
			Date d = arc.utils.DateTime.parseOrNull(s, TimeZoneSettings.timeZone());
			if (d == null) {
				return Integer.MIN_VALUE;
			}
			return Long.signum(((Date) a).getTime() - d.getTime());
		}
		return Integer.MIN_VALUE;
	}

}
