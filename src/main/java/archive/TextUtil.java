package archive;

/**
 * Small text helpers.
 */
public final class TextUtil {

	private TextUtil() {
	}

	/**
	 * Null-safe equality of two texts.
	 */
	public static boolean matches(String a, String b) {
		return Util.matches(a, b);
	}

	/**
	 * True for null, empty or whitespace-only text.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Drops the characters that XML 1.0 does not allow (control characters other than tab, newline
	 * and carriage return, lone surrogates, U+FFFE and U+FFFF).
	 */
	public static String sanitize(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = null;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			boolean ok;
			if (Character.isHighSurrogate(c) && i + 1 < s.length() && Character.isLowSurrogate(s.charAt(i + 1))) {
				if (sb != null) {
					sb.append(c).append(s.charAt(i + 1));
				}
				i++;
				continue;
			}
			ok = (c >= 0x20 && c <= 0xD7FF) || c == 0x9 || c == 0xA || c == 0xD || (c >= 0xE000 && c <= 0xFFFD);
			if (!ok && sb == null) {
				sb = new StringBuilder(s.length()).append(s, 0, i);
			} else if (ok && sb != null) {
				sb.append(c);
			}
		}
		return (sb == null) ? s : sb.toString();
	}

}
