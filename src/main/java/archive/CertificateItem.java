/*
 * Holds a certificate's key id, display label, subject and private key entry; toString shows only
 * the label, and equality depends only on the key id.
 */
package archive;

import java.security.KeyStore;

/**
 * A little class that remembers the details of a certificate and its private key.
 */
public final class CertificateItem
{
    String keyId;
    private String label;
    public String subject;
    KeyStore.PrivateKeyEntry privateKey;

    public CertificateItem(String keyId, String label, String subject, KeyStore.PrivateKeyEntry privateKey)
    {
        this.keyId = keyId;
        this.label = label;
        this.subject = subject;
        this.privateKey = privateKey;
    }

    @Override
    public final String toString()
    {
        return label;
    }

    @Override
    public final boolean equals(Object other)
    {
        // Equal to null only when keyId is null, and to a String when it matches keyId, so a
        // lookup can pass a bare key id instead of an item.
        if (other == null) {
            return keyId == null;
        }

        if (other instanceof String) {
            String keyID = (String) other;

            return StringUtils.equalsNullSafe(this.keyId, keyID);
        } else {
            // Any other argument is cast to CertificateItem and compared by keyId alone; label and
            // subject play no part.
            CertificateItem cert = (CertificateItem) other;
            return StringUtils.equalsNullSafe(keyId, cert.keyId);
        }
    }
}
