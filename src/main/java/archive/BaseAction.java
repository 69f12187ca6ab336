/*
 * Base for actions built from XML elements; the constructor reads the event attribute and compares
 * it, ignoring case, with click, entry and exit.
 */
package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public class BaseAction
{
	public BaseAction(XmlElement element) throws ExSyntaxError, XPath.ExInvalid
	{
		String str = element.getAttribute("@event");
			
		if (str != null && (
				str.equalsIgnoreCase("click") || 
				str.equalsIgnoreCase("entry") ||
				str.equalsIgnoreCase("exit")))
		{
			
		}
	}
}
