/*
 * Wraps an AuthIdentity as a list item. It displays the identity's context, or an empty string
 * when there is none, and supplies the identity name as its value.
 */
package archive;

final class IdentityItem extends ValueItem
{
    final AuthIdentity identity;

    IdentityItem( LoginDialog owner, AuthIdentity identity)
    {
        super();
        this.identity = identity;
    }

    @Override
    public final String toString()
    {
        return ( identity.context == null ) ? ( "" ) : ( identity.context.toString() );
    }

    @Override
    public final ValueSource valueSource()
    {
        return new IdentityValue( this );
    }
}
