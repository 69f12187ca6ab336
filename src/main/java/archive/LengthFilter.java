package archive;

import java.util.HashSet;
import java.util.Set;

/**
 * A length filter collects the tokens whose length, measured in characters,
 * lies within a range. Other tokens are ignored.
 */
public final class LengthFilter implements StringFilter {
	/**
	 * The minimum length allowable to pass.
	 */
	private int minLength;
	
	/**
	 * The maximum length allowable to pass.
	 */
	private int maxLength;

    /**
     * The tokens collected so far, or {@code null} if none were.
     */
    Set words;

	/**
	 * Creates a length-filter which collects tokens whose length lies
	 * within the given bounds.
	 */
	public LengthFilter(int minLength, int maxLength) {
		this.minLength = minLength; this.maxLength = maxLength; words = null;
	}

	/**
	 * Collects the string if its length lies within the bounds; always
	 * returns {@code true}.
	 */
	@Override
	public final boolean accept(String token, int index) {
		// Both bounds are inclusive. With min 3 and max 5, "abc" and "abcde" are collected and
		// "ab" is not.
		if (token.length() < minLength || token.length() > maxLength) return true;
        // The set is created only when the first token passes, so words stays null if none do.
        if (words == null) words = new HashSet();
        words.add(token);
        // The filter always returns true and never stops the caller. A duplicate token is stored
        // once.
        return true;
	}
}
