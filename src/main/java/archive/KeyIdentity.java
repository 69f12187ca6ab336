/*
 * Holds a private-key identity: alias, display name, key and certificate chain, as built by
 * IdentityStore.toIdentity. The chain's first element is reported as the identity's certificate.
 * Trust requires every certificate in the chain to pass CertificateUtil.areAllValid. Ordering is
 * by alias alone, through a comparator that all instances share.
 */
package archive;

import arc.network.secure.CertificateUtil;

import java.security.Key;
import java.security.cert.X509Certificate;

public final class KeyIdentity
        implements ClientCredential, Comparable {
    private static final NumericAwareComparator comparator = new NumericAwareComparator();
    private final String alias;
    private final String name;
    private final Key key;
    private final X509Certificate[] certificateChain;

    public KeyIdentity(String alias, String name,
                       Key key, X509Certificate[] certs) {
        this.alias = alias;
        this.name = name;
        this.key = key;
        this.certificateChain = certs;
    }

    @Override
    public final String getAlias() {
        return this.alias;
    }

    @Override
    public final String getDescription() {
        return this.name;
    }

    @Override
    public final Key getPrivateKey() {
        return this.key;
    }

    @Override
    public final X509Certificate getCertificate() {
        // Throws if the chain is empty; getChain returns the same array that was passed in, so
        // callers share it.
        return this.certificateChain[0];
    }

    @Override
    public final X509Certificate[] getChain() {
        return this.certificateChain;
    }

    @Override
    public final boolean isTrusted() {
        return CertificateUtil.areAllValid(this.certificateChain);
    }

    @Override
    public final int compareTo(Object o) {
        // Throws ClassCastException when compared with anything that is not a ClientCredential,
        // such as a CertificateOnlyIdentity.
        ClientCredential id = (ClientCredential) o;
        KeyIdentity s = this;
        NumericAwareComparator sComparator = comparator;
        s = this;
        return sComparator.compareStrings(s.alias, id.getAlias());
    }
}
