package archive;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/** Creates TLS contexts.
*/
public final class SslContextFactory {	
    /** @param keyProvider Can be null (client will not provide a certificate)
	  * @param trustProvider Can be null (the default trust managers are used)
	  */
	public SslContextFactory(final KeyManagerProvider keyProvider, final TrustManagerProvider trustProvider) {
		this.keyProvider	= keyProvider;
		this.trustProvider	= trustProvider;
	}
    
	public final SSLContext createSslContext() {
		// A null provider gives a null array, which init treats as a request for the installed
		// default for that side.
		final KeyManager[] 	keyManagers		= keyProvider   == null ? null : new KeyManager[]   { keyProvider.getKeyManager() };
		final TrustManager[] trustManagers	= trustProvider == null ? null : new TrustManager[] { trustProvider.getTrustManager() };
		
		SSLContext ctx = null;
		try {
			// Each call builds a new context and asks the providers for their managers again.
			ctx = SSLContext.getInstance("TLS");
			ctx.init(keyManagers, trustManagers, null);
		} catch (final Exception e) {
			// Checked exceptions from getInstance and init are rethrown wrapped.
			throw ExceptionWrapper.wrap(e);
		}
		
		return ctx;
	}
	
	private final KeyManagerProvider	keyProvider;
	private final TrustManagerProvider	trustProvider;
}
