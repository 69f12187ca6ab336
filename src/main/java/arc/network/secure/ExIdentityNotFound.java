package arc.network.secure;

import java.security.cert.X509Certificate;

/**
 * No identity matched.
 */
public class ExIdentityNotFound extends RuntimeException {
    public ExIdentityNotFound(String alias) {
        super("No identity found with alias '" + alias + "'");
    }

    public ExIdentityNotFound(X509Certificate certificate) {
        super("No identity found for certificate " + (certificate == null ? null : certificate.getSubjectX500Principal()));
    }
}
