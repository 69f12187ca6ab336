/*
 * Wraps a trust manager provider so that each trust manager it hands out also records the server
 * chains it accepts in a shared holder. A new VerifyingTrustManager is built on every call.
 */
package archive;

import javax.net.ssl.X509TrustManager;

public final class TrustManagerWrapper
        implements TrustManagerProvider {
    private final TrustManagerProvider delegate;
    private final CertificateChainHolder verifier;

    public TrustManagerWrapper(TrustManagerProvider manager, CertificateChainHolder verifier) {
        this.delegate = manager;
        this.verifier = verifier;
    }

    @Override
    public final X509TrustManager getTrustManager() {
        X509TrustManager tm = this.delegate.getTrustManager();
        return new VerifyingTrustManager(tm, this.verifier);
    }
}
