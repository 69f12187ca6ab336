/*
 * Reads the wrapped item's identity name each time value is called.
 */
package archive;

final class IdentityValue
    implements ValueSource
{

    private IdentityItem owner;

    IdentityValue( IdentityItem item )
    {
        owner = item;
    }

    @Override
    public final String value()
    {
        return owner.identity.name;
    }
}
