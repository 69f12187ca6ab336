package archive;

import java.util.regex.Pattern;

/**
 * String type
 */
public class StringType extends Type implements TypeMethods
{
	/**
	 * CaseMode does not override equals, so equalsType and applyCase match modes by identity
	 * against these four shared instances. A new CaseMode with the same label never equals them.
	 */
	private static CaseMode mixedCase = new CaseMode("mixed");
	private static CaseMode upperCase = new CaseMode("upper");
	private static CaseMode lowerCase = new CaseMode("lower");
	private static CaseMode titleCase = new CaseMode("title");

	/**
	 * Instance.
	 */
	public static final StringType INSTANCE = new StringType();
	private static StringType defaultInstance;

// Instance

	private int maxLength;
	private int minLength;
	private Pattern pattern = null;
	private int     maxCount = 1;
	private boolean nullable = true;
	private DefaultValue defaultValue = null;
	private boolean trimmed = false;
	private CaseMode caseMode = mixedCase;

// static

	static
	{	// instance allowing any number of values
		// The shared default allows any number of values, where a plain new StringType allows one.
		defaultInstance = new StringType();
		defaultInstance.maxCount = Integer.MAX_VALUE;
		new StringType(upperCase);
		new StringType(lowerCase);
		new StringType(titleCase);
		new StringType(0, Integer.MAX_VALUE);
	}

	/**
	 * Default constructor.
	 */
	public StringType()
	{	this.minLength = 1;
		this.maxLength = Integer.MAX_VALUE;
	}

	/**
	 * Creates a string type with the given case mode.
	 * @param caseMode - the case mode (mixed, upper, lower, title)
	 */
	private StringType(CaseMode caseMode)
	{	this.minLength = 1;
		this.maxLength = Integer.MAX_VALUE;
		this.caseMode = caseMode;
	}

	/**
	 * String type using the given length constraint.
	 * @param minLength - the minimum length
	 * @param maxLength - the maximum length
	 */
	private StringType(int minLength, int maxLength)
	{	this.minLength = minLength;
		this.maxLength = maxLength;
	}

	/** {@inheritDoc}
	 */
	@Override
	public final boolean equalsType(Type type)
	{	if (!super.equalsType(type))
		{	return false;
		}
		// The cast relies on super.equalsType having rejected every type that is not a StringType.
		// Any other Type would throw ClassCastException here.
		StringType st = (StringType) type;
		if (this.minLength != st.minLength)
		{	return false;
		}
		if (this.maxLength != st.maxLength)
		{	return false;
		}
		if (!Util.matches(this.pattern, null))
		{	return false;
		}
		if (!Util.matches(this.defaultValue, null))
		{	return false;
		}
		if (!this.caseMode.equals(st.caseMode))
		{	return false;
		}
		if (this.nullable != st.nullable)
		{	return false;
		}
		if (this.maxCount != st.maxCount)
		{	return false;
		}
		return true;
	}

	/** {@inheritDoc}
	 */
	@Override
	public final int getTypeId()
	{
		return 14;
	}

	/** {@inheritDoc}
	 */
	@Override
	public String getTypeName()
	{
		return "string";
	}

	/** {@inheritDoc}
	 */
	@Override
	public final String describe()
	{
		// Examples: 1..MAX gives "String", 0..MAX gives "String[0..infinity]", 1..40 gives
		// "String[40]", 2..40 gives "String[2..40]".
		if (this.maxLength == Integer.MAX_VALUE)
		{	if (this.minLength == 1)
			{	return "String";
			}
			return "String[" + this.minLength + "..infinity]";
		}
		if (this.minLength == 1)
		{	return "String[" + this.maxLength + "]";
		}
		return "String[" + this.minLength + ".." + this.maxLength + "]";
	}

	@Override
	public final boolean accepts(String value)
	{
		// Null is accepted only when minLength is 0 or less. Non-null values are checked against
		// minLength and maxLength.
		if (value == null)
		{	if (this.minLength > 0)
			{	return false;
			}
			return true;
		}
		if (value.length() < this.minLength || value.length() > this.maxLength)
		{	return false;
		}
		return true;
	}

	@Override
	public final Object normalize(Object o)
	{	if (o == null)
		{	return null;
		}
		// Any non-null object becomes its toString form. Null stays null.
		return o.toString();
	}

	/**
	 * Applies the case mode of this type to the given string value.
	 * @param s - the string to modify (may be null)
	 * @return - the resulting string value.
	 */
	@Override
	public final String applyCase(String s)
	{	if (s == null)
		{	return null;
		}
		// Mixed returns the input unchanged. Any mode other than mixed, title or upper falls
		// through to lower case. Both case conversions use the default locale.
		if (this.caseMode.equals(mixedCase))
		{	return s;
		}
		if (this.caseMode.equals(titleCase))
		{	return StringUtils.capitalizeWords(s);
		}
		if (this.caseMode.equals(upperCase))
		{	return s.toUpperCase();
		}
		return s.toLowerCase();
	}


	/** {@inheritDoc}
	 */
	@Override
	public String toStringValue(Object value)
	{	return value.toString();
	}

	/** {@inheritDoc}
	 */
	@Override
	public Class getValueClass()
	{
		return String.class;
	}
}
