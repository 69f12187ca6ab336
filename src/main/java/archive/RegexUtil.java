package archive;

public final class RegexUtil {

	private RegexUtil() {
	}

	/** Replaces every match of regex in input with replacement ($n refers to groups). */
	public static String replace(String input, String regex, String replacement) {
		return input == null ? null : input.replaceAll(regex, replacement);
	}
}
