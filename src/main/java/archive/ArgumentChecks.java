package archive;

import arc.mf.aterm.ExInvalidArgument;

/**
 * Checks on command arguments.
 */
public final class ArgumentChecks {
	private ArgumentChecks() {
	}

	/**
	 * Fails unless the number of arguments (0 for null) lies between min and max; a negative max
	 * means no upper limit.
	 */
	public static void checkArgs(String command, String[] args, int min, int max) {
		int n = args == null ? 0 : args.length;
		if (n < min || (max >= 0 && n > max)) {
			String expected = max < 0 ? "at least " + min : (min == max ? String.valueOf(min) : min + " to " + max);
			throw new ExInvalidArgument(String.format("Invalid number of arguments for command '%s': expected %s, found %d.", command, expected, n));
		}
	}

	/**
	 * The elements from (inclusive) to (exclusive): ({"a","b","c"}, 1, 3) gives {"b","c"}.
	 */
	public static String[] copyRange(String[] args, int from, int to) {
		return java.util.Arrays.copyOfRange(args, from, to);
	}

	/**
	 * The throwable itself when unchecked, else wrapped in a RuntimeException.
	 */
	public static RuntimeException toUnchecked(Throwable t) {
		if (t instanceof RuntimeException) {
			return (RuntimeException) t;
		}
		if (t instanceof java.lang.Error) {
			throw (java.lang.Error) t;
		}
		return new RuntimeException(t.getMessage(), t);
	}
}
