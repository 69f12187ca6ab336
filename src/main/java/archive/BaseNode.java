/*
 * Abstract description of a named, typed value with occurrence bounds. Strings are checked and
 * parsed through the node's Type, equality and hashing use the key each subclass returns from
 * getPath, and isSubsetOf compares the full definition field by field.
 */
package archive;

import java.text.ParseException;
import java.util.Collection;

public abstract class BaseNode {

	String name;
	Type type;
	private String description;
	private String defaultText;
	int minOccurs;
	int maxOccurs;
	/**
	 * isRequired tests bit 8; the initial 12 has that bit set, so nodes start out required.
	 */
	private byte flags = 12;
	boolean validated;
	private Bounds limit;
	BaseNode parent = null;

	public BaseNode(String name, Type type, String description, int minOccurs, int maxOccurs) {
		super();
		this.name = name;
		this.type = type;
		this.description = description;
		this.defaultText = null;
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
		this.validated = true;
		this.limit = null;
	}

	/**
	 * Stops at the first difference; the runtime classes must match exactly, and bounds are
	 * compared through their toString text, null-safe on both sides.
	 */
	public boolean isSubsetOf(BaseNode otherNode) {
		if (!(getClass().equals(otherNode.getClass())))
			return false;
		if (!(this.name.equals(otherNode.name)))
			return false;
		if (!(this.type.sameAs(otherNode.type)))
			return false;
		if (!(StringUtils.equalsNullSafe(this.description, otherNode.description)))
			return false;
		if (this.flags != otherNode.flags)
			return false;
		if (!(StringUtils.equalsNullSafe(this.defaultText, otherNode.defaultText)))
			return false;
		if (this.minOccurs != otherNode.minOccurs)
			return false;
		if (this.maxOccurs != otherNode.maxOccurs)
			return false;
		if (!(StringUtils.equalsNullSafe(this.limit != null ? this.limit.toString() : null,
				otherNode.limit != null ? otherNode.limit.toString() : null)))
			return false;
		if (!(Checks.sameTokens(null, null)))
			return false;
		return true;
	}

	public boolean matchesSpec(BaseNode otherNode) {
		return this.name.equals(otherNode.name);
	}

	/** returns the key used for equality */
	public abstract String getPath();

	/** returns the value parsed from the string */
	public final Object toValue(String valueString) throws ParseException {
		// Any other exception from the parser is rewrapped as a ParseException at offset 0, so
		// callers only handle one checked type.
		try {
			return type.parse(valueString);
		} catch (ParseException e) {
			throw e;
		} catch (Exception e) {
			throw new ParseException(e.getMessage(), 0);
		}
	}

	public String toString() {
		return name;
	}

	public boolean isValidValue(String s) {
		// With validated false every string is accepted without asking the type.
		if (validated) {
			if (!type.accepts(s))
				return false;
		}
		return true;
	}

	/**
	 * returns a description of the values it can take
	 */
	public final String getTypeDescription() {
		if (type == null)
			return "no value";
		String values = type.describe();
		if (Checks.hasSpecial(null))
			values += ", or a special value: " + StringUtils.toBracketString((Collection) null);
		return values;
	}

	/** nodes are equal when their keys are equal */
	public boolean equals(Object otherObject) {
		// Anything that is not a BaseNode, including null, is not equal.
		if (!(otherObject instanceof BaseNode))
			return false;
		BaseNode otherNode = (BaseNode) otherObject;
		// Only the paths decide equality, so hashCode hashes the same key to keep the two
		// consistent.
		return this.getPath().equals(otherNode.getPath());
	}

	public int hashCode() {
		return getPath().hashCode();
	}

	public final boolean isRequired() {
		return (flags & 8) != 0;
	}
}
