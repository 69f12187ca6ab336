package archive;

import java.util.Collection;

/**
 * The truth value of any expression result: null, false, zero, NaN, the empty string and the
 * empty collection are false; "false" (any case) is false too; everything else is true.
 */
public final class EffectiveBoolean {

	private EffectiveBoolean() {
	}

	public static boolean isTrue(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		}
		if (o instanceof Number) {
			double d = ((Number) o).doubleValue();
			return d != 0 && !Double.isNaN(d);
		}
		if (o instanceof Collection) {
			return !((Collection) o).isEmpty();
		}
		String s = o.toString();
		return s.length() > 0 && !s.equalsIgnoreCase("false");
	}

	public static boolean valueOf(Object o) {
		return isTrue(o);
	}

}
