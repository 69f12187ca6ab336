/*
 * Decides which login-method elements stay available: elements without an @enabled attribute are
 * dropped, and certificate-identity methods are kept only when the transport is HTTPS and the
 * certificate checkbox is selected.
 */
package archive;

import arc.identity.LoginIdentity;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

final class CertificateFilter extends ObjectMatcher {
	private LoginTask owner;

	
	CertificateFilter(LoginTask owner) {
		this.owner = owner;
	}

	@Override
	public final boolean matches(Object o) throws ExSyntaxError, ExInvalid
	{
		XmlElement methodElement = (XmlElement)o;
		
		if (!methodElement.exists("@enabled")) {
			return false;
		}
		
		if (StringUtils.equalsNullSafe(methodElement.findValue("identity-type"),  LoginIdentity.Type.CERTIFICATE.toString())) {
			if (StringUtils.equalsNullSafe("HTTPS", owner.dialog.getTransport())==false) {
				return false;
			}
			
			if (owner.dialog.useCertificatesCheck.isSelected()==false) {
				return false;
			}
		}

		// Every other element carrying @enabled matches.
		return true;
	}
}

/*EOF*/
