/*
 * Action subclass whose construction first runs the shared BaseAction event check on its element.
 */
package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class NavigateAction extends BaseAction
{
	public NavigateAction(XmlElement element) throws ExSyntaxError, ExInvalid
	{
		super(element);

		element.getAttribute("to");
		element.getBoolean("new", false);
	}
}
