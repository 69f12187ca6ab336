package archive;

import java.util.Collection;

/**
 * Null-safe collection tests.
 */
public final class CollectionUtil {

	private CollectionUtil() {
	}

	public static boolean isEmpty(Collection c) {
		return c == null || c.isEmpty();
	}

	public static boolean notEmpty(Collection c) {
		return c != null && !c.isEmpty();
	}

	public static boolean isNotEmpty(Collection c) {
		return notEmpty(c);
	}

	public static boolean hasElements(Collection c) {
		return notEmpty(c);
	}
}
