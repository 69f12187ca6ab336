/*
 * Turns each provider XML element returned by the domain lookup into a DomainItem for the dialog's
 * list.
 */
package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

final class ProviderMapper
    implements PathQuery
{

    ProviderMapper( DomainProviderLoader v )
    {
    }

    @Override
    public final Object evaluate( Object item )
        throws ExSyntaxError, XPath.ExInvalid
    {
        return new DomainItem( (XmlElement) item );
    }
}
