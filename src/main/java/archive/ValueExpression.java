package archive;

/**
 * A value written as a comparison or a range instead of a single value: "&gt;5", "&lt;=2.5",
 * "!=0", "1..10". The bounds are parsed by the value type's ComparableParser.
 */
public final class ValueExpression {

	private static final String[] OPERATORS = { ">=", "<=", "!=", ">", "<", "=" };

	private final String operator;
	private final Comparable low;
	private final Comparable high;

	private ValueExpression(String operator, Comparable low, Comparable high) {
		this.operator = operator;
		this.low = low;
		this.high = high;
	}

	public static boolean isExpression(String s) {
		if (s == null) {
			return false;
		}
		String t = s.trim();
		for (String op : OPERATORS) {
			if (t.startsWith(op)) {
				return true;
			}
		}
		return t.indexOf("..") > 0;
	}

	/**
	 * Parses an expression; the caller has checked it with isExpression.
	 */
	public static Object parse(String s, ComparableParser parser) {
		String t = s.trim();
		for (String op : OPERATORS) {
			if (t.startsWith(op)) {
				return new ValueExpression(op, parser.parse(t.substring(op.length()).trim()), null);
			}
		}
		int i = t.indexOf("..");
		return new ValueExpression("..", parser.parse(t.substring(0, i).trim()), parser.parse(t.substring(i + 2).trim()));
	}

	@Override
	public String toString() {
		if (high != null) {
			return low + ".." + high;
		}
		return operator + low;
	}

}
