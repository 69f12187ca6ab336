/*
 * Holds a login identity read from an XML element. The element text becomes the name, and
 * attributes supply the identity type, label, domain flag and description. The caller supplies the
 * host, context, path, index and default flag, and all fields are final. Equality and hashing use
 * only the name, and an identity also equals a String holding the same name, so a plain name can
 * match a list entry.
 */
package archive;

import arc.identity.LoginIdentity;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

final class AuthIdentity
{
	public
	AuthIdentity(XmlElement element, String host, CertificateItem context, String path, int index, boolean isDefault) throws ExSyntaxError, XPath.ExInvalid
	{
		name = element.getValue((String) null);
		identityType = LoginIdentity.Type.parse(element.getAttribute("identity-type"));
		label = element.getAttribute("label");
		requiresDomain = element.getBooleanAttribute("requires-domain");
		description = element.getAttribute("description");
		this.host = host;
        this.context = context;
        this.path = path;
		this.index = index;
        this.isDefault = isDefault;
	}

	@Override
	public final String toString() {
	    return name;
	}

	/**
	 * Compares identities by name, or against the supplied string directly if
	 * the object is a String.
	 */
	@Override
	public final boolean equals(Object other) {
        // A null argument counts as equal only when this identity's name is itself null.
        if (other == null) {
            return (name == null) ? true : false;
        }

		// if comparing to string, then just compare directly
		if (other instanceof String) {
			return StringUtils.equalsNullSafe(name, (String) other);
		}

		// Any other type of argument is not equal.
		if (!(other instanceof AuthIdentity)) {
			return false;
		}
		AuthIdentity otherIdentity = (AuthIdentity)other;
        return StringUtils.equalsNullSafe(name, otherIdentity.name);
	}

	@Override
	public final int hashCode() {
		// Agrees with equals: a null name hashes to 0, so identities with equal names share a
		// hash.
		return (name == null) ? 0 : name.hashCode();
	}

	public final String name;
	public final LoginIdentity.Type identityType;
	public final String label;
	public final boolean requiresDomain;
	public final String description;
    public final String host;
    public final String path;
    public final int index;
    public final CertificateItem context;
    public final boolean isDefault;
}
