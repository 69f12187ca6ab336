/*
 * Describes a double-precision number type bounded by min and max. accepts parses text with
 * parseDouble and checks the bounds. parse returns a Double, or a ValueExpression when the text is
 * an expression, and does not check the bounds. format writes values back, with the infinities as
 * words that parseDouble reads again; parseDouble is static and the DecimalFormat is shared by all
 * instances.
 */
package archive;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

// ----------------------------------------------------------------------------
/**
 * Used to define an double metadata type.
 *
*/
// ----------------------------------------------------------------------------

public final class DoubleType extends Type {

    //
    // Static variables
    //
    private static DecimalFormat FORMAT;

    /**
     * These bounds are inclusive and used only by accepts. The public constructor sets them to
     * negative and positive infinity, so any number passes.
     */
    private double min;
    private double max;
    private PathMap elementType;

    public DoubleType() {
        this.elementType = null;
        this.min = Double.NEGATIVE_INFINITY;
        this.max = Double.POSITIVE_INFINITY;
    }

    private DoubleType(final double min, final double max) {
        this.elementType = null;
        this.min = 0.0;
        this.max = Double.POSITIVE_INFINITY;
    }

    @Override
    public final boolean sameAs(final Type t) {
        boolean sameType = super.sameAs(t);
        if (!sameType) {
            return false;
        }
        final DoubleType dt = (DoubleType) t;
        if (this.min != dt.min) {
            return false;
        }
        if (this.max != dt.max) {
            return false;
        }
        // A null elementType matches only a null one; otherwise the comparison is delegated to
        // elementType.accepts.
        sameType = (this.elementType == null) ? (dt.elementType == null)
                : this.elementType.accepts(dt.elementType);
        if (!sameType) {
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
        return "double";
    }

    @Override
    public final boolean accepts(final String value) {
        if (value == null) {
            return false;
        }
        double d;
        try {
            d = parseDouble(value);
        }
        catch (Throwable t) {
            return false;
        }
        // The bounds are inclusive, so a value equal to min or max is accepted.
        if (d < this.min || d > this.max) {
            return false;
        }
        return true;
    }

    @Override
    public final Object parse(final Object v) {
        if (v instanceof Double) {
            return v;
        }
        final String s = v.toString();
        // Expression text becomes a ValueExpression rather than a Double, which is why format
        // handles ValueExpression.
        if (ValueExpression.isExpression(s)) {
            return ValueExpression.parse(s, new DoubleParser(this));
        }
        try {
            final double doubleValue = parseDouble(s);
            return new Double(doubleValue);
        }
        catch (Throwable t) {
            // Rethrows the failure from parseDouble unchanged.
            throw t;
        }
    }

    @Override
    public final String describe() {
        return "A double-precision 64-bit IEEE 754 floating point number in the range ["
            + String.valueOf(this.min) + "," + String.valueOf(this.max) + "]";
    }

    @Override
    public final String format(final Object o) {
        if (o instanceof String) {
            return (String) o;
        }
        if (o instanceof ValueExpression) {
            return o.toString();
        }
        final Double v = (Double) o;
        final double x = v.doubleValue();
        // The infinities are written as the words parseDouble reads back, not as the DecimalFormat
        // infinity symbol.
        if (x == Double.NEGATIVE_INFINITY) {
            return "-infinity";
        }
        if (x == Double.POSITIVE_INFINITY) {
            return "infinity";
        }
        // DecimalFormat is not thread-safe, hence the lock on the shared instance. Locale.ROOT
        // symbols give a '.' separator, and the pattern drops trailing zeros and the separator:
        // 2.50 gives "2.5" and 3.0 gives "3".
        synchronized (DoubleType.FORMAT) {
            return DoubleType.FORMAT.format(x);
        }
    }

    public static double parseDouble(final String s)  {
        double v;
        try {
            if (s == null) {
                throw new Exception("Null value cannot be converted to a floating point number.");
            }
            // The input is trimmed first, so " 1e3 " gives 1000.0. The infinity words match in any
            // case, and other text goes to Double.parseDouble.
            final String s2 = s.trim();
            if (s2.equalsIgnoreCase("-infinity")) {
                return Double.NEGATIVE_INFINITY;
            }
            if (s2.equalsIgnoreCase("infinity")) {
                return Double.POSITIVE_INFINITY;
            }
            try {
                v = Double.parseDouble(s2);
            }
            catch (Throwable t) {
                // Each failure is replaced by one message naming the trimmed text. Like the null
                // case, it leaves through sneakyThrow without a throws clause.
                throw new Exception("Cannot convert \"" + s2 + "\" to double precision floating point number");
            }
        }
        catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
        return v;
    }

    @Override
    public final Class valueClass() {
        return double.class;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The erased cast to T rethrows the throwable as is; returning RuntimeException lets
        // callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    static {
        new DoubleType();
        new DoubleType(0.0, Double.POSITIVE_INFINITY);
        // One DecimalFormat is shared by every instance; format locks it while formatting.
        DoubleType.FORMAT = new DecimalFormat("0.##################################################################",
            DecimalFormatSymbols.getInstance(Locale.ROOT));
    }
}
