/*
 * Abstract node of a UI tree built from XML elements. The constructor reads the shared attributes
 * and ends by calling parseChildren, which sends nested elements to ActionFactory or
 * ComponentFactory. Subclasses supply the tag name, a factory method and optionally a priority or
 * action-only parsing.
 */
package archive;

import arc.gui.swing.toolkit.ActionFactory;
import arc.gui.swing.toolkit.ComponentFactory;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public abstract class UiComponent
{
	private Collection children;
	private Collection actions;

	private int width;

	private int layout; // horizontal|vertical|any

	/**
	 * A null element returns at once, leaving children and actions null, width and layout 0, and
	 * taking no id.
	 */
	public UiComponent(XmlElement element) throws ActionFactory.ExUnknownAction,
			ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid
	{
		if (element == null)
		{
			return;
		}

		nextId();
		element.getAttribute("@title");
		element.getAttribute("@style");
		element.getAttribute("@active-style");

		children = null;
		element.getInt("@row", -1);
		element.getInt("@column", -1);

		// -1 when the attribute is absent.
		width = element.getInt("@width", -1);
		element.getInt("@height", -1);
		new Margins(element);

		String s = element.getAttribute("@anchor");
		if (s == null || !s.equalsIgnoreCase("center")
				&& !s.equalsIgnoreCase("northeast")
				&& !s.equalsIgnoreCase("northwest")
				&& !s.equalsIgnoreCase("north")
				&& !s.equalsIgnoreCase("southeast")
				&& !s.equalsIgnoreCase("southwest")
				&& !s.equalsIgnoreCase("south")
				&& !s.equalsIgnoreCase("east")
				&& !s.equalsIgnoreCase("west"))
		{
			// no known anchor: the component's default priority applies
			getPriority();
		}

		s = element.getAttribute("@layout");
		// Missing or any maps to 0, horizontal to 1, vertical to 2; any other value leaves layout
		// at its default 0.
		if (s == null)
		{
			layout = 0;
		}
		else if (s.equalsIgnoreCase("any"))
		{
			layout = 0;
		}
		else if (s.equalsIgnoreCase("horizontal"))
		{
			layout = 1;
		}
		else if (s.equalsIgnoreCase("vertical"))
		{
			layout = 2;
		}

		element.getAttribute("@tip");
		element.getBoolean("@resize", true);

		// Runs last but still inside the base constructor, so a subclass override executes before
		// the subclass constructor body and must not rely on state that body sets.
		parseChildren(element);
	}

	/**
	 * Shared by every subclass and advanced only through the synchronized nextId.
	 */
	private static int idCounter = 0;

	//--------------------------------------------------------------------------
	// Own Methods
	//--------------------------------------------------------------------------

	public int getPriority()
	{
		return 9;
	}

	/**
	 * The list is created on first use, so actions stays null for a component without actions.
	 */
	private void addAction(BaseAction action)
	{
		if (actions == null)
		{
			actions = new Vector();
		}

		actions.add(action);
	}

	private static synchronized int nextId()
	{
		return idCounter++;
	}

	//--------------------------------------------------------------------------
	// Parsing Runtime
	//--------------------------------------------------------------------------

	public abstract String getTagName();
	public abstract UiComponent newInstance(XmlElement element) throws ActionFactory.ExUnknownAction,
			ComponentFactory.ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid;

	//--------------------------------------------------------------------------
	// Nested Components
	//--------------------------------------------------------------------------

	protected void parseChildren(XmlElement element) throws ActionFactory.ExUnknownAction, ComponentFactory.ExUnknownComponent,
			XmlDoc.ExInvalidPathSyntax, ExSyntaxError, ExInvalid
	{
		BaseAction action;
		UiComponent component;

		// Both lists are reset first, so an element with no nested elements leaves them null.
		children = null;
		actions = null;

		Collection nodes;
		if ((nodes = element.children) == null || nodes.size() == 0)
		{
			return;
		}

		for (Iterator iterator = nodes.iterator(); iterator.hasNext();)
		{
			XmlElement node = (XmlElement) iterator.next();

			// A nested element named action, in any case, becomes an action; every other name goes
			// to ComponentFactory, and children keep document order. A factory exception aborts
			// construction.
			if (node.name.equalsIgnoreCase("action"))
			{
				action = ActionFactory.createAction(node);
				addAction(action);
			}
			else
			{
				component = ComponentFactory.createComponent(node);

				if (children == null)
				{
					children = new Vector();
				}

				switch (layout)
				{
					case 1:
						children.size();
						break;
					case 2:
						children.size();
						break;
				}

				children.add(component);
			}
		}
	}

	/**
	 * Collects only the nodes selectAll returns for action and leaves children untouched.
	 */
	protected final void parseActions(XmlElement element) throws ActionFactory.ExUnknownAction, ExSyntaxError, ExInvalid
	{
		actions = null;

		Collection nodes;
		if ((nodes = element.selectAll("action")) != null)
		{
			for (Iterator iterator = nodes.iterator(); iterator.hasNext();)
			{
				XmlElement node = (XmlElement) iterator.next();
				BaseAction action = ActionFactory.createAction(node);
				addAction(action);
			}
		}
	}

}
