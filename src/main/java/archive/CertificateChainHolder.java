/*
 * Stores a copy of a certificate chain in a new array under the instance lock; clearChain resets
 * the field to null.
 */
package archive;

import java.security.cert.X509Certificate;

public class CertificateChainHolder {

	public synchronized void setChain(final X509Certificate[] chain) {
		this.chain = new X509Certificate[chain.length];
		for (int idx=0; idx < chain.length; ++idx)
			this.chain[idx] = chain[idx];
	}

	public synchronized void clearChain() {
		this.chain = null;
	}

	public X509Certificate[] chain;
}
