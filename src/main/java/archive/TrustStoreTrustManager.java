/*
 * Validates chains with the keystore's own trust manager after refusing an empty store, and
 * reports every trusted-certificate entry as an accepted issuer. The store is read on each call,
 * so changes made to it show up at once.
 */
package archive;

import arc.network.secure.ExEmptyTrustStore;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.X509TrustManager;

/** A trust manager implementation that utilizes the trust entries contained in a keystore to validate certificates.
*/
final class TrustStoreTrustManager implements X509TrustManager {
	public TrustStoreTrustManager(final KeyStoreBase keyStore) {
		this.keyStore = keyStore;
	}
	
	@Override
	public final void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		// An empty store fails with ExEmptyTrustStore instead of reaching the keystore's trust
		// manager.
		if (!this.keyStore.hasCertificates()) {
			throw new ExEmptyTrustStore();
		}		
		
		this.keyStore.getTrustManager().checkClientTrusted(chain, authType);
	}

	@Override
	public final void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		if (!this.keyStore.hasCertificates()) {
			throw new ExEmptyTrustStore();
		}		
		
		this.keyStore.getTrustManager().checkServerTrusted(chain, authType);
	}

	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		List 				issuers;
		final Enumeration 	e;
		
		issuers = null;
		
		e   = this.keyStore.aliases();
		while (e.hasMoreElements()) {
			final String 				alias;
			final KeyStore.Entry		entry;
			
			alias = (String)e.nextElement();
			entry = this.keyStore.getEntry(alias);
			
			// Only trusted-certificate entries count as issuers; key entries are skipped.
			if (entry instanceof KeyStore.TrustedCertificateEntry) {
				final KeyStore.TrustedCertificateEntry 	trustedCertificateEntry = (KeyStore.TrustedCertificateEntry)entry;
				final X509Certificate 					trustedCertificate		= (X509Certificate)trustedCertificateEntry.getTrustedCertificate();
				
				issuers = ListUtil.append(issuers, trustedCertificate);
			}
		}
		
		// issuers is still null when nothing was appended, so an empty array is returned.
		if (issuers == null) {
			return new X509Certificate[0];
		} else {
			return (X509Certificate[])issuers.toArray(new X509Certificate[issuers.size()]);
		}
	}

	private final KeyStoreBase keyStore;
}
