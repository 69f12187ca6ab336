package arc.network.secure;

import java.security.cert.CertificateException;

/**
 * The trust store holds no certificates, so no server can be trusted.
 */
public class ExEmptyTrustStore extends CertificateException {
    public ExEmptyTrustStore() {
        super("The trust store is empty: no server certificate can be trusted");
    }
}
