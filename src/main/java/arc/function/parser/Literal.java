package arc.function.parser;

import archive.Expression;

/**
 * A constant value written in an expression: a quoted string or a number.
 */
public final class Literal implements Expression {

	private final Object value;

	public Literal(Object value) {
		this.value = value;
	}

	@Override
	public Object evaluate() {
		return value;
	}

	@Override
	public String toString() {
		if (value instanceof String) {
			return "'" + ((String) value).replace("'", "''") + "'";
		}
		return String.valueOf(value);
	}

}
