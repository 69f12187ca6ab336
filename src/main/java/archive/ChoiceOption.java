/*
 * Describes an enumeration type whose legal values are a fixed list of strings, each held as an
 * EnumerationEntry with no label. accepts matches text against the list, and describe lists the
 * values. parse and format pass values through unchanged, so accepts is the only check on a value.
 * sameAs treats two instances as the same type only when their settings and their values and
 * labels match entry by entry, in order.
 */
package archive;

public final class ChoiceOption extends Type {
    private EnumerationEntry[] values;
    private boolean caseSensitive;
    private Value matcher;

    /**
     * Leaves values null; accepts and describe walk that array, so they need an instance built
     * from a string array.
     */
    public ChoiceOption() {
        this.values = null;
        this.caseSensitive = true;
        this.matcher = null;
        this.values = null;
        this.caseSensitive = false;
    }

    public ChoiceOption(final String[] strings) {
        this(strings, false);
    }

    private ChoiceOption(final String[] strings, final boolean caseSensitive) {
        this.values = null;
        this.caseSensitive = true;
        this.matcher = null;
        // Each string becomes one entry in the same order, and duplicates are kept as separate
        // entries.
        this.values = new EnumerationEntry[strings.length];
        int n = 0;
        for (final String v : strings) {
            this.values[n++] = new EnumerationEntry(v, null);
        }
        // Both constructors end with caseSensitive false, so accepts takes the equalsIgnoreCase
        // branch.
        this.caseSensitive = false;
    }

    @Override
    public final boolean sameAs(final Type t) {
        boolean s = super.sameAs(t);
        if (!s) {
            return false;
        }
        // super.sameAs has already matched the type names, so t is taken to be a ChoiceOption.
        final ChoiceOption co = (ChoiceOption) t;
        if (this.caseSensitive != co.caseSensitive) {
            return false;
        }
        if (this.values == null && co.values != null) {
            return false;
        }
        if (this.values != null && co.values == null) {
            return false;
        }
        if (this.values != null) {
            if (this.values.length != co.values.length) {
                return false;
            }
            // Entries are compared pairwise by position, so [a, b] and [b, a] differ. Labels are
            // compared only when the values are equal.
            for (int count = 0; count < this.values.length; ++count) {
                final EnumerationEntry entry1 = this.values[count];
                final EnumerationEntry entry2 = co.values[count];
                s = entry1.value.equals(entry2.value);
                boolean sameLabel;
                if (!s) {
                    sameLabel = false;
                }
                else if (!ContentEntry.objectsEqual(entry1.label, entry2.label)) {
                    sameLabel = false;
                }
                else {
                    sameLabel = true;
                }
                if (!sameLabel) {
                    return false;
                }
            }
        }
        // The matcher fields are compared too, via ContentEntry.objectsEqual.
        if (!ContentEntry.objectsEqual(this.matcher, co.matcher)) {
            return false;
        }
        return true;
    }

    @Override
    public final int typeCode() {
        return 5;
    }

    @Override
    public final String typeName() {
        return "enumeration";
    }

    @Override
    public final String describe() {
        int count;
        // With values a and b this yields "one of [a, b]", using each entry's toString, which is
        // its value.
        String s = "one of [";
        count = 0;
        while (count < this.values.length) {
            if (count != 0) {
                s = s + ", ";
            }
            s += this.values[count];
            ++count;
        }
        s += "]";
        return s;
    }

    @Override
    public final boolean accepts(final String x) {
        // Null never matches; because case is ignored, "RED" is accepted for a listed "red".
        if (x == null) {
            return false;
        }
        int count = 0;
        while (count < this.values.length) {
            final EnumerationEntry v = this.values[count];
            if (this.caseSensitive) {
                if (v.value.equals(x)) {
                    return true;
                }
            }
            else if (v.value.equalsIgnoreCase(x)) {
                return true;
            }
            ++count;
        }
        return false;
    }

    @Override
    public final Object parse(final Object v) {
        return v;
    }

    @Override
    public final String format(final Object v) {
        return v.toString();
    }

    @Override
    public final Class valueClass() {
        return null;
    }
}
