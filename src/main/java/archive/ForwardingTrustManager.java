/*
 * Checks client and server chains with the platform's default X509 trust manager, which is looked
 * up once for each instance when it is built. Only the accepted issuers come from the optional
 * delegate; with no delegate, the issuers also come from the platform manager.
 */
package archive;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/** Validates certificates with the platform's default trust manager; the accepted issuers are taken from the delegate, if any.
  */
final class ForwardingTrustManager implements X509TrustManager {
	public ForwardingTrustManager(final X509TrustManager delegate) {
		this.delegate = delegate;
		// A lookup failure surfaces from the constructor, so no instance exists without a platform
		// manager.
		this.platform = platformTrustManager();
	}
	
	@Override
	public final void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		platform.checkClientTrusted(chain, authType);
	}
	
	@Override
	public final void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
		platform.checkServerTrusted(chain, authType);
	}
	
	@Override
	public final X509Certificate[] getAcceptedIssuers() {
		return delegate == null ? platform.getAcceptedIssuers() : delegate.getAcceptedIssuers();
	}
	
	private static X509TrustManager platformTrustManager() {
		try {
			final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trust material.
			factory.init((KeyStore)null);
			for (final TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager)tm;
				}
			}
		} catch (final GeneralSecurityException e) {
			throw ExceptionWrapper.wrap(e);
		}
		// Reached only when the factory offers no X509TrustManager.
		throw new IllegalStateException("No X509TrustManager available");
	}
	
	private final X509TrustManager	delegate;
	private final X509TrustManager	platform;
}
