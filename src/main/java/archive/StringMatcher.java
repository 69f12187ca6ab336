package archive;

/**
 * Tests strings, for a MatcherFilter.
 */
public interface StringMatcher {

	boolean matches(String s);
}
