/*
 * Represents a trust entry that has an alias, a display name and one X.509 certificate, and no
 * private key. Trust is judged from the certificate through CertificateUtil on every call. Entries
 * sort by alias using a comparator that all instances share.
 */
package archive;

import arc.network.secure.CertificateUtil;

import java.security.cert.X509Certificate;

public final class CertificateOnlyIdentity implements TrustEntry, Comparable {
    private static final NumericAwareComparator comparator = new NumericAwareComparator();
    private final String alias;
    private final String name;
    private final X509Certificate certificate;

    public CertificateOnlyIdentity(String alias, String name,
                                   X509Certificate certificate) {
        this.alias = alias;
        this.name = name;
        this.certificate = certificate;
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
    public final X509Certificate getCertificate() {
        return this.certificate;
    }

    @Override
    public final boolean isTrusted() {
        // Evaluated on each call rather than cached, so the answer can change over time for the
        // same entry.
        return CertificateUtil.isValidNow(this.certificate);
    }

    @Override
    public final int compareTo(Object o) {
        // Throws ClassCastException if the other object is not a TrustEntry; only aliases are
        // compared, so names and certificates play no part in ordering.
        TrustEntry id = (TrustEntry) o;
        CertificateOnlyIdentity s = this;
        NumericAwareComparator sComparator = comparator;
        s = this;
        return sComparator.compareStrings(s.alias, id.getAlias());
    }
}
