package archive;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

/**
 * A group of components: uses the base parsing, so nested nodes become child components or actions.
 */
public final class GroupComponent extends UiComponent
{

	public GroupComponent(XmlElement element) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent,
			XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid
	{
		super(element);
	}

	@Override
	public final String getTagName()
	{
		return "group";
	}

	@Override
	public final UiComponent newInstance(XmlElement element) throws ActionFactory.ExUnknownAction,
			ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid
	{
		return new GroupComponent(element);
	}

	//--------------------------------------------------------------------------
	// Rendering Properties
	//--------------------------------------------------------------------------

	@Override
	public final int getPriority()
	{
		return 3;
	}

}
