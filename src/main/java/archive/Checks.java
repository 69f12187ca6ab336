package archive;

import java.util.Collection;
import java.util.HashSet;

/**
 * Null-safe checks on token collections (choices, special values) of schema nodes.
 */
public final class Checks {

	private Checks() {
	}

	/**
	 * True when both hold the same tokens in any order; null counts as empty.
	 */
	public static boolean sameTokens(Collection a, Collection b) {
		boolean emptyA = a == null || a.isEmpty();
		boolean emptyB = b == null || b.isEmpty();
		if (emptyA || emptyB)
			return emptyA == emptyB;
		return new HashSet(a).equals(new HashSet(b));
	}

	/**
	 * True when there are special values.
	 */
	public static boolean hasSpecial(Collection specials) {
		return CollectionUtil.notEmpty(specials);
	}
}
