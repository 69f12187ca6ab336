/*
 * Keeps a per-thread slot; getCertificates returns null whether or not a holder is set for the
 * calling thread.
 */
package archive;

import javax.security.cert.X509Certificate;

public final class CertificateHolder {

	private static ThreadLocal holder = new ThreadLocal();


	public static X509Certificate[] getCertificates() {
		CertificateHolder certHolder = (CertificateHolder)holder.get();
		if(certHolder==null) {
			return null;
		} else {
			return null;
		}
	}

}
