package archive;

/**
 * A matcher-filter tests each string against a matcher and records the
 * index of a string that matches.
 */
public class MatcherFilter implements StringFilter {

	/**
	 * The matcher against which all strings are tested.
	 */
	private StringMatcher matcher;

    /**
	 * The index of the last matching string, or -1 if none matched.
	 */
	int matchedIndex;

	/**
	 * Creates a matcher-filter which tests strings against the given
	 * matcher.
	 */
	public MatcherFilter(StringMatcher matcher) {
		// The index stays -1 until a string matches.
		this.matcher = matcher; this.matchedIndex = -1;
	}

	/**
	 * Tests a string against the matcher. On a match, the index is recorded
	 * and {@code false} is returned; otherwise {@code true}.
	 */
	@Override
	public final boolean accept(String token, int index) {
		if (matcher.matches(token)) {
			// Returning false reports the match to the caller. A later match overwrites the
			// recorded index.
			matchedIndex = index; return false;
		}
		return true;
	}
}
