/*
 * Button node of the component tree, built from a button element. The base constructor does the
 * shared parsing; then an optional image child becomes a nested ImageComponent, and only action
 * elements are collected beneath the button.
 */
package archive;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class ButtonComponent extends UiComponent
{
	private ImageComponent image;

	public ButtonComponent(XmlElement element) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent,
				XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid
	{
		super(element);

		// The base constructor has already returned early on null, so the button stays empty with
		// no image.
		if (element == null)
		{
			return;
		}

		element.getAttribute("style/active");
		element.getAttribute("label");

		XmlElement child;
		if ((child = element.getChild("image", false)) == null)
		{
			image = null;
		}
		else
		{
			image = new ImageComponent(child);
		}
	}

	/**
	 * Builds a new button from the given element rather than reusing this instance.
	 */
	@Override
	public final UiComponent newInstance(XmlElement element) throws ActionFactory.ExUnknownAction,
			ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid
	{
		return new ButtonComponent(element);
	}

	//--------------------------------------------------------------------------
	// Parsing Runtime
	//--------------------------------------------------------------------------

	@Override
	public final String getTagName()
	{
		return "button";
	}

	//--------------------------------------------------------------------------
	// Nested Components
	//--------------------------------------------------------------------------

	@Override
	protected final void parseChildren(XmlElement element) throws ActionFactory.ExUnknownAction, ExSyntaxError, ExInvalid
	{
		// Runs from inside the base constructor: only action elements are parsed, so other nested
		// elements never become child components.
		parseActions(element);
	}

}
