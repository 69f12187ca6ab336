package archive;

import java.util.Collection;

/**
 * Small null-safe helpers.
 */
public final class Util {

	private Util() {
	}

	/**
	 * Null-safe equality.
	 */
	public static boolean matches(Object a, Object b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}

	public static boolean isEmpty(Collection c) {
		return c == null || c.isEmpty();
	}

	public static boolean isNotEmpty(Collection c) {
		return c != null && !c.isEmpty();
	}

	/** The throwable as an unchecked exception: itself when unchecked, else wrapped. */
	public static RuntimeException wrap(Throwable t) {
		return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
	}

}
