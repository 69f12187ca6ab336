/*
 * Describes a positive byte count written with binary units. accepts and parse both rely on
 * ByteSizes.parseSize for text, and parse returns a positive Long as it is. format writes a count
 * back through ByteSizes.formatSizeBinary. The private constructor makes INSTANCE the only
 * instance.
 */
package archive;

/**
 * A positive quantity of bytes with units that are multiples of 1024.
 */
public final class DataSizeType extends Type
{
    private DataSizeType()
    {
    }

    @Override
    public final int typeCode()
    {
        return 22;
    }

    @Override
    public final String typeName()
    {
        return "data-size";
    }

    @Override
    public final String describe()
    {
        return "A postive quantity of bytes with a units such KB, MB, GB, TB or EB. (Units are multiples of "
            + "1024 not 1000.)";
    }

    @Override
    public final boolean accepts(final String s)
    {
        // Any failure from parseSize, not only a declared exception, makes the text unacceptable.
        if (s == null) {
            return false;
        }
        try {
            ByteSizes.parseSize(s);
        }
        catch (Throwable t) {
            return false;
        }
        return true;
    }

    @Override
    public final Object parse(final Object o)
    {
        try {
            if (o == null) {
                throw new Exception("Null value cannot be converted to a byte-quantity.");
            }
            // A Long skips parsing but must be above zero, so 0L and -5L throw; text goes straight
            // to parseSize.
            if (o instanceof Long) {
                final long v = ((Long) o).longValue();
                if (v > 0L) {
                    return o;
                }
                throw new Exception("A byte-quantity must be positive definite.");
            }
            final String v2 = o.toString();
            return ByteSizes.parseSize(v2);
        }
        catch (Throwable t) {
            // Rethrows the original failure unchanged, including the checked exceptions created
            // above, without declaring them.
            throw sneakyThrow(t);
        }
    }

    @Override
    public final String format(final Object o)
    {
        if (o == null) {
            return null;
        }
        Long v1;
        if (o instanceof Long) {
            v1 = (Long) o;
        }
        else {
            // A non-Long value must be plain decimal digits for Long.parseLong; text such as "1KB"
            // throws NumberFormatException.
            final String s = o.toString();
            v1 = Long.parseLong(s);
        }
        return ByteSizes.formatSizeBinary(v1);
    }

    @Override
    public final Class valueClass()
    {
        return Long.class;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the original throwable is thrown as is. The
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    public static DataSizeType INSTANCE;

    static {
        DataSizeType.INSTANCE = new DataSizeType();
    }
}
