/*
 * Trust manager that passes every check to a delegate and, after a server chain passes, stores
 * that chain in a CertificateChainHolder for later inspection.
 */
package archive;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class VerifyingTrustManager
        implements X509TrustManager {
    private final X509TrustManager delegate;
    private final CertificateChainHolder verifier;

    public VerifyingTrustManager(X509TrustManager tm, CertificateChainHolder verifier) {
        this.delegate = tm;
        this.verifier = verifier;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        this.delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        this.delegate.checkServerTrusted(chain, authType);
        // Recorded only after the delegate accepts, so a rejected chain throws before it is
        // stored; client checks record nothing.
        this.verifier.setChain(chain);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return this.delegate.getAcceptedIssuers();
    }
}
