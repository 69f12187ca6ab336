/*
 * Field node of the component tree, built from a field element. The base constructor does the
 * shared parsing, and the overrides here supply the tag name, a priority of 5 and action-only
 * child parsing.
 */
package archive;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class FieldComponent extends UiComponent
{
	public FieldComponent(XmlElement element) throws ActionFactory.ExUnknownAction,
			ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid
	{
		super(element);

		// The base constructor also returns early on null, so a null element yields an empty
		// field.
		if (element != null)
		{
			element.getAttribute("label");
			element.getAttribute("value");
		}
	}

	//--------------------------------------------------------------------------
	// Parsing Runtime
	//--------------------------------------------------------------------------

	@Override
	public final String getTagName()
	{
		return "field";
	}

	@Override
	public final UiComponent newInstance(XmlElement element) throws ActionFactory.ExUnknownAction,
			ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid
	{
		return new FieldComponent(element);
	}

	//--------------------------------------------------------------------------
	// Rendering Properties
	//--------------------------------------------------------------------------

	@Override
	public final int getPriority()
	{
		// 5 sits between the default of 9 and the 3 used by line, panel and shim components.
		return 5;
	}

	//--------------------------------------------------------------------------
	// Nested Components
	//--------------------------------------------------------------------------

	@Override
	protected final void parseChildren(XmlElement element) throws ActionFactory.ExUnknownAction,
			ExSyntaxError, ExInvalid
	{
		// Called during the base constructor; nested elements other than actions are not turned
		// into components.
		parseActions(element);
	}

}
