/*
 * Holds one enumeration value and an optional label; toString yields only the value, which
 * ChoiceOption.describe prints.
 */
package archive;

public final class EnumerationEntry
{
    String value;
    String label;

    public EnumerationEntry(final String value, final String label)
    {
        this.label = null;
        this.value = value;
        this.label = label;
    }

    @Override
    public final String toString()
    {
        return this.value;
    }
}
