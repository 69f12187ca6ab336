/*
 * Maps a login-method element to an AuthIdentity, combining it with the dialog's server, selected
 * certificate, transport, port and allow-untrusted setting as they stand at call time.
 */
package archive;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

final class IdentityMapper implements PathQuery {
	private LoginTask owner;

	IdentityMapper(LoginTask owner) {
		this.owner = owner;
	}

	@Override
	public final Object evaluate(Object o) throws ExSyntaxError, ExInvalid
	{
		final XmlElement methodElement = (XmlElement)o;
		
		AuthIdentity identity = new AuthIdentity(methodElement, owner.dialog.getServer(), owner.dialog.getSelectedCertificate(), owner.dialog.getTransport(), owner.dialog.getPort(), owner.dialog.allowUntrustedCheck.isSelected());	
		
		return identity;
	}
}
