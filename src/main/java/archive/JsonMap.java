package archive;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object: its members in document order. JSON null is held as NULL.
 */
public class JsonMap {

	/** The value of a JSON null; prints as "null". */
	public static final Object NULL = new Null();

	private static final class Null {
		@Override
		public String toString() {
			return "null";
		}
	}

	public Map map = new LinkedHashMap();

	/** The member's value, or null when there is none. */
	public Object opt(String key) {
		return key == null ? null : map.get(key);
	}

	/** The string as a JSON string literal, with quotes and escapes. */
	public static String quote(String s) {
		if (s == null)
			return "\"\"";
		StringBuilder b = new StringBuilder(s.length() + 2).append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
			case '\\':
				b.append('\\').append(c);
				break;
			case '\n':
				b.append("\\n");
				break;
			case '\r':
				b.append("\\r");
				break;
			case '\t':
				b.append("\\t");
				break;
			case '\b':
				b.append("\\b");
				break;
			case '\f':
				b.append("\\f");
				break;
			default:
				if (c < 0x20)
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
