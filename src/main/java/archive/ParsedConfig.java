package archive;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of a parsed configuration by key, each of its key's type.
 */
public final class ParsedConfig {
	public final Map<String, Object> values = new LinkedHashMap<>();

	public String getString(String key) {
		Object v = values.get(key);
		return v == null ? null : v.toString();
	}

	public boolean getBoolean(String key, boolean dflt) {
		Object v = values.get(key);
		return v == null ? dflt : (Boolean) v;
	}
}
