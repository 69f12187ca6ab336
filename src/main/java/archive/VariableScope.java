package archive;

import arc.function.parser.ExVariableNotFound;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values that variable references in an expression read. One scope is current per thread.
 */
public final class VariableScope {

	private static final ThreadLocal<VariableScope> current = new ThreadLocal<VariableScope>();

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public VariableScope() {
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	/**
	 * The value of the named variable. A name the scope does not hold gives null, or throws
	 * ExVariableNotFound when mustExist is set.
	 */
	public Object get(String name, boolean mustExist) {
		if (!values.containsKey(name)) {
			if (mustExist) {
				throw new ExVariableNotFound(name);
			}
			return null;
		}
		return values.get(name);
	}

	public static VariableScope current() {
		return current.get();
	}

	/**
	 * Makes the scope current for this thread (null clears it) and returns the one it replaces.
	 */
	public static VariableScope setCurrent(VariableScope scope) {
		VariableScope previous = current.get();
		if (scope == null) {
			current.remove();
		} else {
			current.set(scope);
		}
		return previous;
	}

	@Override
	public String toString() {
		return values.toString();
	}

}
