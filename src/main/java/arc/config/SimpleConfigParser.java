package arc.config;

import archive.ParsedConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parses a configuration file of "key=value" lines; lines starting with '#' and blank lines are
 * ignored. Only the keys added are accepted, each parsed with its type; a mandatory key must be
 * present.
 */
public final class SimpleConfigParser {

	/**
	 * Turns the text of a value into the value.
	 */
	public interface ValueType {
		Object parse(String text) throws Exception;
	}

	public enum Requirement {
		MANDATORY, OPTIONAL
	}

	public static final ValueType STRING = new StringType();

	public static final ValueType INTEGER = new IntegerType();

	public static final ValueType BOOLEAN = new BooleanType();

	private static final class StringType implements ValueType {
		public Object parse(String text) {
			return text;
		}
	}

	private static final class IntegerType implements ValueType {
		public Object parse(String text) {
			return Integer.valueOf(text.trim());
		}
	}

	private static final class BooleanType implements ValueType {
		public Object parse(String text) throws Exception {
			String t = text.trim();
			if (t.equalsIgnoreCase("true") || t.equalsIgnoreCase("yes")) {
				return Boolean.TRUE;
			}
			if (t.equalsIgnoreCase("false") || t.equalsIgnoreCase("no")) {
				return Boolean.FALSE;
			}
			throw new Exception("expected true or false, found: " + text);
		}
	}

	private final Map<String, ValueType> types = new LinkedHashMap<>();
	private final Map<String, Requirement> requirements = new LinkedHashMap<>();

	public SimpleConfigParser() {
	}

	public void addKey(String key) {
		addKey(key, STRING, Requirement.OPTIONAL);
	}

	public void addKey(String key, Requirement requirement) {
		addKey(key, STRING, requirement);
	}

	public void addKey(String key, ValueType type) {
		addKey(key, type, Requirement.OPTIONAL);
	}

	public void addKey(String key, ValueType type, Requirement requirement) {
		types.put(key, type);
		requirements.put(key, requirement);
	}

	public ParsedConfig parse(File file) throws Exception {
		ParsedConfig config = new ParsedConfig();
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		try {
			String line;
			int n = 0;
			while ((line = r.readLine()) != null) {
				n++;
				String t = line.trim();
				if (t.length() == 0 || t.startsWith("#")) {
					continue;
				}
				int eq = t.indexOf('=');
				if (eq <= 0) {
					throw new Exception(file + ": line " + n + ": expected key=value, found: " + t);
				}
				String key = t.substring(0, eq).trim();
				String value = t.substring(eq + 1).trim();
				ValueType type = types.get(key);
				if (type == null) {
					throw new Exception(file + ": line " + n + ": unknown key '" + key + "'");
				}
				try {
					config.values.put(key, type.parse(value));
				} catch (Exception e) {
					throw new Exception(file + ": line " + n + ": invalid value for '" + key + "': " + e.getMessage());
				}
			}
		} finally {
			r.close();
		}
		for (Map.Entry<String, Requirement> e : requirements.entrySet()) {
			if (e.getValue() == Requirement.MANDATORY && !config.values.containsKey(e.getKey())) {
				throw new Exception(file + ": missing mandatory key '" + e.getKey() + "'");
			}
		}
		return config;
	}
}
