package archive;

/**
 * Integer value type, for whole-number command-line options.
 */
public final class NumberDefaults extends Type {

    public static final NumberDefaults TYPE = new NumberDefaults();

    private NumberDefaults() {
    }

    @Override
    public final int typeCode() {
        return 3;
    }

    @Override
    public final String typeName() {
        return "integer";
    }

    @Override
    public final String describe() {
        return "An integer.";
    }

    @Override
    public final boolean accepts(final String s) {
        try {
            Integer.parseInt(s.trim());
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public final Object parse(Object v) {
        return v instanceof Integer ? v : Integer.valueOf(v.toString().trim());
    }

    @Override
    public final Class valueClass() {
        return Integer.class;
    }
}
