package archive;

/**
 * Positive integer option type (buffer sizes, counts); sizes may carry a unit such as KB or MB.
 */
public final class BufferSizes extends Type {
	public static final BufferSizes sizes = new BufferSizes();

	private BufferSizes() {
	}

	@Override
	public String getTypeName() {
		return "integer";
	}

	@Override
	public String describe() {
		return "positive integer";
	}

	@Override
	public boolean accepts(String value) {
		try {
			return ByteSizes.parseSize(value.trim()) > 0;
		} catch (Throwable t) {
			return false;
		}
	}

	@Override
	public Object parse(Object value) {
		if (value instanceof Integer) return value;
		String s = value.toString().trim();
		if (!accepts(s)) throw new IllegalArgumentException("Expected a positive integer, found: " + s);
		long v = ByteSizes.parseSize(s);
		if (v > Integer.MAX_VALUE) throw new IllegalArgumentException("Value too large: " + s);
		return Integer.valueOf((int) v);
	}

	@Override
	public Class getValueClass() {
		return Integer.class;
	}
}
