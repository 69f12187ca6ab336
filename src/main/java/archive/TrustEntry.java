/*
 * Describes a stored certificate by alias, description, certificate and trust flag.
 */
package archive;

import java.security.cert.X509Certificate;

public interface TrustEntry {
	public String getAlias();
	
	public String getDescription();
	
	public X509Certificate getCertificate();
	
	public boolean isTrusted();
	
}
