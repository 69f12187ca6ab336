/*
 * Image node of the component tree, built from an image element; ButtonComponent creates one for
 * its optional image child. It keeps the base parsing, default priority and default child parsing.
 */
package archive;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class ImageComponent extends UiComponent
{
	public ImageComponent(XmlElement element) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent,
			XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid
	{
		super(element);

		// The base constructor has already returned early on null, so the attribute reads are
		// skipped too.
		if (element == null)
		{
			return;
		}

		element.getAttribute("@source");
		element.getAttribute("@rollover");
	}

	@Override
	public final UiComponent newInstance(XmlElement element) throws ActionFactory.ExUnknownAction,
			ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid
	{
		return new ImageComponent(element);
	}

	//--------------------------------------------------------------------------
	// Parsing Runtime
	//--------------------------------------------------------------------------

	@Override
	public final String getTagName()
	{
		return "image";
	}

}
