package archive;

/**
 * Wraps a text for an equality test against the string form of objects.
 */
public final class NameMatcher {
    private String text;

    public NameMatcher(String text) {
        this.text = text;
    }

    @Override
    public final boolean equals(Object o) {
        return TextUtil.matches(text, o == null ? null : o.toString());
    }
}
