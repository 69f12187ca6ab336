/*
 * ActionFactory whose build turns each given element into a new NavigateAction.
 */
package archive;

import arc.gui.swing.toolkit.ActionFactory;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

public final class NavigateActionFactory extends ActionFactory
{
	@Override
	public final BaseAction build(XmlElement element) throws ExSyntaxError, ExInvalid
	{
		return new NavigateAction(element);
	}
}
