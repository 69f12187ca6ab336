package archive;

import java.text.ParseException;
import java.util.Collection;

/**
 * Base for nodes that are compared either field by field with isEquivalent or by key alone with
 * equals.
 */
public abstract class BaseNode {

	String name;
	Type type;
	private String description;
	private String defaultText;
	int minArgs;
	int maxArgs;
	private byte flags = 12;
	boolean validated;
	private Bounds limit;
	BaseNode parent = null;

	public BaseNode(String name, Type type, String description, int minArgs, int maxArgs) {
		super();
		this.name = name;
		this.type = type;
		this.description = description;
		this.defaultText = null;
		this.minArgs = minArgs;
		this.maxArgs = maxArgs;
		this.validated = true;
		this.limit = null;
	}

	/**
	 * otherNode must not be null; the exact class, name, type, description, flags, default text,
	 * argument counts and limit must all match.
	 */
	public boolean isEquivalent(BaseNode otherNode) {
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
		if (this.minArgs != otherNode.minArgs)
			return false;
		if (this.maxArgs != otherNode.maxArgs)
			return false;
		// Limits are compared by their toString text, so a missing limit on both sides counts as a
		// match.
		if (!(StringUtils.equalsNullSafe(this.limit != null ? this.limit.toString() : null,
				otherNode.limit != null ? otherNode.limit.toString() : null)))
			return false;
		if (!(Checks.sameTokens(null, null)))
			return false;
		return true;
	}

	public boolean nameMatches(BaseNode otherNode) {
		return this.name.equals(otherNode.name);
	}

	/** returns the key used for equality */
	public abstract String key();

	/** returns the value parsed from the string */
	public final Object parse(String valueString) throws ParseException {
		return type.parse(valueString);
	}

	public String toString() {
		return name;
	}

	/**
	 * When validated is false, every string is accepted without asking the type.
	 */
	public boolean validate(String s) {
		if (validated) {
			if (!type.accepts(s))
				return false;
		}
		return true;
	}

	/**
	 * returns a description of the values it can take
	 */
	public final String describeValue() {
		// A node without a type describes itself as taking no value.
		if (type == null)
			return "no value";
		String values = type.describe();
		if (Checks.hasSpecial(null))
			values += ", or a special value: " + StringUtils.toBracketString((Collection) null);
		return values;
	}

	/** nodes are equal when their keys are equal */
	public boolean equals(Object otherObject) {
		// The argument must be a BaseNode, or the cast throws.
		BaseNode otherNode = (BaseNode) otherObject;
		return this.key().equals(otherNode.key());
	}

	public final boolean isFlagSet() {
		return ArchiveEntry2.hasFlag(flags, 8);
	}
}
