/*
 * A UI component registered under the tag "text". newInstance makes each copy by calling the
 * constructor, which hands the config to the superclass and then drops the config's definition.
 */
package archive;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class TextSetting extends UiComponent
{
    @Override
    public final String getTagName()
    {
        return "text";
    }

    @Override
    public final UiComponent newInstance( XmlElement config )
        throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError,
        XPath.ExInvalid
    {
        return new TextSetting( config );
    }

    @Override
    public final int getPriority()
    {
        return 5;
    }
    
    public TextSetting( XmlElement config ) 
            throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, 
                ExSyntaxError, XPath.ExInvalid
    {
        super( config );
        // clean it up
        if ( config != null ) config.setDefinition( null );
    }
}
