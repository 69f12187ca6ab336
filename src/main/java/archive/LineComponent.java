/*
 * Line node of the component tree: all parsing, including nested components and actions, comes
 * from the base constructor. The overrides supply the tag name, a priority of 3 and a factory
 * method.
 */
package archive;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class LineComponent extends UiComponent
{
	public LineComponent(XmlElement element) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent,
			XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid
	{
		super(element);
	}

	@Override
	public final String getTagName()
	{
		return "line";
	}

	@Override
	public final UiComponent newInstance(XmlElement element) throws ActionFactory.ExUnknownAction,
			ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid
	{
		return new LineComponent(element);
	}

	//--------------------------------------------------------------------------
	// Rendering Properties
	//--------------------------------------------------------------------------

	@Override
	public final int getPriority()
	{
		// Same priority as panel and shim; lower than field (5) and the default (9).
		return 3;
	}

}
