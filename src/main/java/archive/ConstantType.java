/*
 * Describes a type with exactly one legal value, the string given to the constructor, and reports
 * isConstant as true.
 */
package archive;

public final class ConstantType extends Type {
    private String value;

    public ConstantType(final String name) {
        this.value = name;
    }

    @Override
    public final boolean isConstant() {
        return true;
    }

    @Override
    public final boolean sameAs(final Type t) {
        boolean s = super.sameAs(t);
        if (!s) {
            return false;
        }
        final ConstantType ct = (ConstantType) t;
        // Two constant types are the same only if their type names match and their values are
        // equal, case included.
        if (!this.value.equals(ct.value)) {
            return false;
        }
        return true;
    }

    @Override
    public final int typeCode() {
        return 3;
    }

    @Override
    public final String typeName() {
        return "constant";
    }

    @Override
    public final String describe() {
        return "constant value: " + this.value;
    }

    @Override
    public final boolean accepts(final String value) {
        if (value == null) {
            return false;
        }
        // This is an exact, case-sensitive match, so "ABC" is not accepted when the value is
        // "abc".
        return value.equals(this.value);
    }

    @Override
    public final Object parse(final Object v) {
        return v;
    }

    @Override
    public final String format(final Object v) {
        // parse and format do no checking; format throws on null.
        return v.toString();
    }

    @Override
    public final Class valueClass() {
        return null;
    }
}
