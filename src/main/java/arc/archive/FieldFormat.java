package arc.archive;

/**
 * Fixed-width columns for listings.
 */
public final class FieldFormat {
	private FieldFormat() {
	}

	/**
	 * Appends value to acc, padded with spaces to width characters, and a separating space.
	 */
	public static String padField(String acc, String value, int width) {
		StringBuilder sb = new StringBuilder(acc == null ? "" : acc);
		String v = value == null ? "" : value;
		sb.append(v);
		for (int i = v.length(); i < width; i++) {
			sb.append(' ');
		}
		return sb.append(' ').toString();
	}

	public static String padField(String acc, long value, int width) {
		return padField(acc, Long.toString(value), width);
	}

	public static String toHex(long value) {
		return Long.toHexString(value).toUpperCase();
	}

	public static String toDecimal(long value) {
		return Long.toString(value);
	}
}
