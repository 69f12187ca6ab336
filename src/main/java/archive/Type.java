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
    public int typeCode() {
        return getTypeId();
    }

    public String typeName() {
        return getTypeName();
    }

    /**
     * The same as typeCode and typeName; a subclass overrides one form or the other.
     */
    public int getTypeId() {
        return -1;
    }

    public String getTypeName() {
        return null;
    }

    public final int typeId() {
        return typeCode();
    }

    /**
     * Whether this type is the given type or a kind of it.
     */
    public boolean isA(final Type t) {
        return (t != null) && t.getClass().isAssignableFrom(this.getClass());
    }

    /**
     * Compares with sameAs; StringType refines this.
     */
    public boolean equalsType(final Type t) {
        return sameAs(t);
    }

    /**
     * Whether an element of this type must carry a value; document types hold sub-elements instead.
     */
    public boolean requiresValue() {
        return true;
    }

    /**
     * Whether attributes of this type take part in selecting among elements.
     */
    public boolean isSelector() {
        return false;
    }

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
    public Object parse(Object value) throws HierarchicalId.ExNotHierarchicalId, XmlDocType.ExInvalid,
        ParseException {
        return normalize(value);
    }

    /**
     * Canonical form of a value; by default the value itself.
     */
    public Object normalize(Object value) {
        return value;
    }

    /**
     * Returns the input unchanged by default; DateParser overrides it to expand symbolic dates
     * such as "now".
     */
    public String normalize(String s) throws ParseException {
        return s;
    }

    public String format(final Object o) {
        return toStringValue(o);
    }

    public String toStringValue(Object value) {
        return (value == null) ? null : value.toString();
    }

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
    public Class valueClass() {
        return getValueClass();
    }

    public Class getValueClass() {
        return null;
    }

    /**
     * Null means the type offers no fixed list of choices.
     */
    public String[] getChoices(final Object defaultValue) {
        return null;
    }

}
