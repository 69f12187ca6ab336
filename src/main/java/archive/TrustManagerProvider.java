package archive;

import javax.net.ssl.X509TrustManager;

/** A trust manager provider, that can be used to create SslContext instances.
*/
public interface TrustManagerProvider {	
	/**
	 * Returns the trust manager that SslContextFactory installs into each new context.
	 */
	public X509TrustManager getTrustManager();
}
