package archive;

import javax.net.ssl.X509TrustManager;

/** A default trust manager provider whose trust managers validate certificates with the platform's default trust manager.
  * If a delegate is supplied at creation, its accepted issuers are reported.
  */
public final class DefaultTrustProvider implements TrustManagerProvider {
	public DefaultTrustProvider() {
		this(null);
	}
	
	public DefaultTrustProvider(final TrustManagerProvider delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public final X509TrustManager getTrustManager() {
		// Only the delegate's issuer list is used; chain validation is always done by the platform
		// trust manager.
		final X509TrustManager trustManager = new ForwardingTrustManager(delegate == null ? null : delegate.getTrustManager());
		
		return trustManager;
	}
	
	private final TrustManagerProvider	delegate;
}
