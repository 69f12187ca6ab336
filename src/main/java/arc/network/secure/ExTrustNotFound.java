package arc.network.secure;

import java.security.cert.X509Certificate;

/**
 * No trust matched.
 */
public class ExTrustNotFound extends RuntimeException {
    public ExTrustNotFound(String alias) {
        super("No trust found with alias '" + alias + "'");
    }

    public ExTrustNotFound(X509Certificate certificate) {
        super("No trust found for certificate " + (certificate == null ? null : certificate.getSubjectX500Principal()));
    }
}
