/*
 * Meta node of the component tree, identified by the tag name meta.
 */
package archive;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class MetaComponent extends UiComponent
{
	public MetaComponent(XmlElement element) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent,
			XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid
	{
		// Passing null makes the base constructor return at once, so the given element is ignored:
		// no attributes, children or actions are read, and no id is taken.
		super(null);
	}

	//--------------------------------------------------------------------------
	// Parsing Runtime
	//--------------------------------------------------------------------------

	@Override
	public final String getTagName()
	{
		return "meta";
	}

	@Override
	public final UiComponent newInstance(XmlElement element) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent,
			XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid
	{
		return new MetaComponent(element);
	}

}
