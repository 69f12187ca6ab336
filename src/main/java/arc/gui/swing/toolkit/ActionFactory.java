/*
 * Maps action type names to factories that build actions from XML definitions. The static block
 * registers the navigate and style factories when the class is first initialised. createAction
 * reads the definition's type attribute, looks up the matching factory and hands the definition to
 * its build method.
 */
package arc.gui.swing.toolkit;

import archive.BaseAction;
import archive.NavigateActionFactory;
import archive.StyleActionFactory;
import archive.XmlElement;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.HashMap;
import java.util.Map;

public abstract class ActionFactory {
	private static Map registry = new HashMap();
	public abstract BaseAction build(XmlElement def) throws ExSyntaxError, 
	XPath.ExInvalid;
	
	
	private static synchronized void register(String type, ActionFactory factory) 
	throws ExExists {
		// Each type may be registered once; a second registration throws instead of replacing the
		// first.
		if (registry.containsKey(type)) 
			throw new ExExists(type);
		registry.put(type, factory);
		
	}

	public static BaseAction createAction(XmlElement def) throws 
	ExUnknownAction, ExSyntaxError, XPath.ExInvalid {
		String type = def.getAttribute("@type");
		ActionFactory factory = (ActionFactory)registry.get(type);
		// A missing type attribute or an unregistered type both end here.
		if (factory == null) throw new ExUnknownAction(type);
		return factory.build(def);
	}
	
	static {
		// A failure is printed rather than thrown, and any registrations after it in this block
		// are skipped.
		try {
			register("navigate", new NavigateActionFactory());
			register("style", new StyleActionFactory());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static class ExExists extends Exception {
		public ExExists(String type) {
			super("The action type '" + type + "' has already been registered.");
		}
	}

	public static class ExUnknownAction extends Exception {
		public ExUnknownAction(String type) {
			super("There is no action of type '" + type + "'");
		}
	}
}
