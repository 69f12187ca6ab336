/*
 * Builds UI components from XML elements, chosen by tag name. The static block registers one
 * prototype of each component kind, each built with a null argument, keyed by the prototype's own
 * getTagName. createComponent finds the prototype for the element's tag and lets its newInstance
 * build the result from the definition.
 */
package arc.gui.swing.toolkit;

import archive.ButtonComponent;
import archive.FieldComponent;
import archive.GroupComponent;
import archive.ImageComponent;
import archive.LineComponent;
import archive.MetaComponent;
import archive.PanelComponent;
import archive.ShimComponent;
import archive.TextSetting;
import archive.UiComponent;
import archive.XmlElement;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.HashMap;
import java.util.Map;

public final class ComponentFactory {
	private static Map registry = new HashMap();
	public static UiComponent createComponent(XmlElement def) throws
	ActionFactory.ExUnknownAction, ExUnknownComponent, XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
		UiComponent component = (UiComponent)registry.get(def.tagName);
		if (component == null) throw new ExUnknownComponent(def.tagName);
		// The registered prototype is shared across calls; only newInstance sees the definition.
		return component.newInstance(def);
	}
	
	private static synchronized void register(UiComponent component) 
	throws ExExists {
		// Duplicate tag names are rejected, so the first registration for a tag wins.
		if (registry.containsKey(component.getTagName())) 
			throw new ExExists(component.getTagName());
		registry.put(component.getTagName(), component);	
	}
	
	static {
		// If one registration fails, the error is printed and the rest are skipped, so their tags
		// are later reported as unknown.
		try {
			register(new GroupComponent(null));
			register(new MetaComponent(null));
			register(new PanelComponent(null));
			register(new ShimComponent(null));
			register(new LineComponent(null));
			register(new TextSetting(null));
			register(new ImageComponent(null));
			register(new ButtonComponent(null));
			register(new FieldComponent(null));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static class ExExists extends Exception {
	    public ExExists(String tagName) {
	        super("The GUI component type '" + tagName + "' has already been registered.");
	    }
	}

	public static class ExUnknownComponent extends Exception {
	    public ExUnknownComponent(String type) {
	        super("There is no GUI component of type '" + type + "'");
	    }
	}
}
