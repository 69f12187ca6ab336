package archive;

import arc.dtype.HierarchicalId;
import arc.dtype.XmlDocType;

import java.text.ParseException;

// ----------------------------------------------------------------------------
/**
 * Base class of the value types. Each type decides which values it accepts and
 * how they are parsed and formatted.
 *
*/
// ----------------------------------------------------------------------------
public abstract class Type {

    static {
        // Created only for the side effects of its construction.
        new Bootstrap();
    }

    /**
     * Test whether this represents the same type as a second object. The base implementation
     * compares the type names, ignoring case; subclasses also compare their own settings.
     *
     * @param  t  The other type to compare against
     *
     * @return  Whether this might represent the same type as the second object argument.
     */
    public boolean sameAs(final Type t) {
        // t must not be null. Subclasses cast t to their own class once this returns true.
        String s = t.typeName();
        if (this.typeName().equalsIgnoreCase(s)) {
            return true;
        }
        return false;
    }

    /**
     * Codes are not unique among these types: DoubleType and FloatType both return 8, so typeName
     * is what tells them apart.
     */
    public abstract int typeCode();

    public abstract String typeName();

    /**
     * Returns a string describing this metadata type.
     *
     * @return  A string description for this metadata type.
     */
    public abstract String describe();

    /**
     * Returns whether or not this metadata type can accept a specified value.
     *
     * @param  value    The value which is to be stored in a metadata value.
     *
     * @return  Whether or not this metadata type will accept the provided value
     *          string.
     */
    public abstract boolean accepts(final String value);

    /**
     * Parses the string value and checks to see if this is a legal value for this metadata item. If
     * so it returns the value as a canonical object of the correct base type.
     *
     * @param  value  The string to be parsed into a value of this type.
     *
     * @return        The value converted into a base type (Boolean,String,Date,Vector,etc.)
     */
    public abstract Object parse(Object value) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
        ParseException;

    /**
     * Returns the input unchanged by default; DateParser overrides it to expand symbolic dates
     * such as "now".
     */
    public String normalize(String s) throws ParseException {
        return s;
    }

    public abstract String format2(final Object o);

    public boolean isConstant() {
        return false;
    }

    /**
     * Queries the type to see whether the type itself allows null values.
     *
     * @return  Whether the type allows null values; true unless overridden.
     */
    public boolean allowsNull() {
        return true;
    }

    /**
     * Class of the objects parse returns; null where values are kept as given, as in ConstantType
     * and ChoiceOption.
     */
    public abstract Class valueClass();

    /**
     * Null means the type offers no fixed list of choices.
     */
    public String[] getChoices(final Object defaultValue) {
        return null;
    }

}
