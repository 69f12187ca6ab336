package archive;

import java.security.Key;
import java.security.cert.X509Certificate;

/** A client credential (chains with private key).
*/
public interface ClientCredential extends TrustEntry {
	/** The client certificate chain.
	  */
	public X509Certificate[] getChain();
	
	/** The private key associated with the client.
	  */
	public Key getPrivateKey();
}
