package archive;

/**
 * Wraps a text for an equality test against the string form of objects.
 */
public final class NameMatcher {
    private String x;

    public NameMatcher(String text) {
        x = text;
    }

    @Override
    public final boolean equals(Object o) {
        return TextUtil.matches(x, o == null ? null : o.toString());
    }
}
