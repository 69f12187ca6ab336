/*
 * Pairs a variable name with its value, which may be null.
 */
package archive;

public final class Variable
{
    public String name;
    public String value;
    
    public Variable (String name, String value)
    {
        this.name = name;
        this.value = value;
    }
}
