/*
 * Describes a single-precision number type bounded by min and max. accepts parses with parseFloat
 * and checks the bounds, and parse returns a Float without a bounds check. format writes Floats
 * through a shared DecimalFormat, with the infinities as words that parseFloat reads back. Unlike
 * the double type, parse does not handle expressions.
 */
package archive;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class FloatType extends Type {
    // Static variables
    private static DecimalFormat FORMAT;

    // Object variables
    private float min;
    /**
     * These bounds are inclusive and checked only by accepts. The public constructor sets them to
     * the float infinities, so every number passes.
     */
    private float max;

    // Methods
    public FloatType() {
        this.min = Float.NEGATIVE_INFINITY;
        this.max = Float.POSITIVE_INFINITY;
    }

    private FloatType(final float min, final float max) {
        this.min = 0.0f;
        this.max = Float.POSITIVE_INFINITY;
    }

    @Override
    public final boolean sameAs(final Type t) {
        boolean sameType = super.sameAs(t);
        if (!sameType) {
            return false;
        }
        final FloatType ft = (FloatType) t;
        // Beyond the type name, only the bounds are compared.
        if (this.min != ft.min) {
            return false;
        }
        if (this.max != ft.max) {
            return false;
        }
        return true;
    }

    @Override
    public final int typeCode() {
        return 8;
    }

    @Override
    public final String typeName() {
        return "float";
    }

    @Override
    public final boolean accepts(final String value) {
        if (value == null) {
            return false;
        }
        float d;
        try {
            d = parseFloat(value);
        }
        catch (Throwable t) {
            return false;
        }
        if (d < this.min || d > this.max) {
            return false;
        }
        return true;
    }

    @Override
    public final Object parse(final Object v) {
        if (v instanceof Float) {
            return v;
        }
        // Non-Float values are read from their toString, so null throws NullPointerException
        // before parsing.
        final String s = v.toString();
        return parseFloat(s);
    }

    @Override
    public final String describe() {
        return "Single-precision 32-bit IEEE 754 floating point number in the range ["
            + String.valueOf(this.min) + "," + String.valueOf(this.max) + "]";
    }

    @Override
    public final String format(final Object o) {
        if (o instanceof String) {
            return (String) o;
        }
        final Float v = (Float) o;
        // Widening to double keeps the exact float value, so 0.1f formats as
        // "0.10000000149011612", not "0.1". The float infinities widen to the double infinities
        // tested below.
        final double x = v.doubleValue();
        if (x == Double.NEGATIVE_INFINITY) {
            return "-infinity";
        }
        if (x == Double.POSITIVE_INFINITY) {
            return "infinity";
        }
        // The lock is needed because DecimalFormat is not thread-safe.
        synchronized (FloatType.FORMAT) {
            return FloatType.FORMAT.format(x);
        }
    }

    private static float parseFloat(final String s)  {
        float v;
        try {
            if (s == null) {
                throw new Exception("Null value cannot be converted to a floating point number.");
            }
            // Trims the text, matches the infinity words in any case, then hands the rest to
            // Float.parseFloat; " 2.5 " gives 2.5f.
            final String s2 = s.trim();
            if (s2.equalsIgnoreCase("-infinity")) {
                return Float.NEGATIVE_INFINITY;
            }
            if (s2.equalsIgnoreCase("infinity")) {
                return Float.POSITIVE_INFINITY;
            }
            try {
                v = Float.parseFloat(s2);
            }
            catch (Throwable t) {
                // Any parse failure, like the null case, leaves as an undeclared exception through
                // sneakyThrow.
                throw new Exception("Cannot convert \"" + s2 + "\" to floating point number");
            }
        }
        catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
        return v;
    }

    @Override
    public final Class valueClass() {
        return Float.class;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The erased cast rethrows the throwable unchanged.
        throw (T) thrown;
    }

    static {
        new FloatType();
        new FloatType(0.0f, Float.POSITIVE_INFINITY);
        // One DecimalFormat is shared by every instance; format locks it while formatting.
        FloatType.FORMAT = new DecimalFormat("0.##################################################################",
            DecimalFormatSymbols.getInstance(Locale.ROOT));
    }
}
