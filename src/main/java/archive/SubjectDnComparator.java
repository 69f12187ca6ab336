package archive;

import java.security.cert.X509Certificate;

/**
 * Compares the Subject DNs of the two X509 certificates. 
 *
 */
public final class SubjectDnComparator implements CertificateMatcher {

	/**
	 * Returns true if the subject DNs of the two certificates are equal.
	 */
	public final boolean matches(Object o1, Object o2) {
		X509Certificate c1 = (X509Certificate)o1;
		X509Certificate c2 = (X509Certificate)o2;

		// Only subject DNs are compared; certificates with equal subjects but different issuers
		// match.
		return c1.getSubjectDN().equals(c2.getSubjectDN());
	}

}
