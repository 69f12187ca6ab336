/*
 * Static helpers for X.509 certificates and private keys: checking validity periods, reading the
 * subject common name, and converting between PEM text and certificate objects. parseCertificates
 * pulls every PEM block out of free text with one regular expression and hands the joined blocks
 * to the standard X.509 CertificateFactory. toPem writes the opposite direction using the standard
 * BEGIN/END markers. Failures from parsing and validity checks are wrapped in the unchecked
 * ExCertificateProblem.
 */
package arc.network.secure;

import archive.Clock;
import archive.Base64;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

public final class CertificateUtil {

	/**
	 * A certificate or key could not be read or is not valid.
	 */
	public static class ExCertificateProblem extends RuntimeException {
		public ExCertificateProblem(String message, Throwable cause) {
			super(message, cause);
		}
	}

	private static final String certificateBegin = "-----BEGIN CERTIFICATE-----";
	private static final String trustedCertBegin = "-----BEGIN TRUSTED CERTIFICATE-----";
	private static final String x509CertBegin = "-----BEGIN X509 CERTIFICATE-----";
	private static final String certificateEnd = "-----END CERTIFICATE-----";
	private static final String trustedCertEnd = "-----END TRUSTED CERTIFICATE-----";
	private static final String x509CertEnd = "-----END X509 CERTIFICATE-----";

	/**
	 * Stops at the first certificate outside its validity period and throws; an empty argument
	 * list passes without error.
	 */
	public static void checkValidity(X509Certificate... certificates) {
		for (X509Certificate cert : certificates) {
			try {
				cert.checkValidity();
			} catch (Exception e) {
				throw new ExCertificateProblem("Certificate not valid", e);
			}
		}
	}

	/**
	 * Returns false for a null chain, but true for an empty one since the loop never runs.
	 */
	public static boolean areAllValid(X509Certificate[] chain) {
		if (chain == null) {
			return false;
		}
		for (X509Certificate cert : chain) {
			if (!isValidNow(cert)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Both bounds are inclusive and use Clock.currentTime() as now, so a certificate whose
	 * notAfter equals now still counts as valid.
	 */
	public static boolean isValidNow(X509Certificate cert) {
		long now = Clock.currentTime();
		if (cert == null || !(cert.getNotBefore().getTime() <= now)
				|| !(cert.getNotAfter().getTime() >= now)) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the common name from the subject of a certificate.
	 * 
	 * @param certificate
	 *            a certificate
	 * @return the common name specified in the certificate
	 */
	public static String getCommonName(X509Certificate certificate) {
		// Splits the RFC 2253 subject on commas and keeps the value of the last CN key seen. For
		// example, "CN=a,OU=x,CN=b" gives "b"; a subject with no CN gives null. The value is
		// returned untrimmed.
		String subject = certificate.getSubjectX500Principal().getName(
				X500Principal.RFC2253);
		String commonName = null;
		StringTokenizer tokens = new StringTokenizer(subject, ",");
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			int eq = token.indexOf('=');
			if (eq != -1) {
				String key = token.substring(0, eq).trim();
				if (key.equalsIgnoreCase("CN")) {
					commonName = token.substring(eq + 1);
				}
			}
		}
		return commonName;
	}

	/**
	 * Gets the common name from the subject of the first certificate.
	 * 
	 * @param certificates
	 *            certifcate collection
	 * @return common name found in the subject of the first certificate
	 */
	public static String getFirstCommonName(X509Certificate... certificates) {
		// An empty argument list throws ArrayIndexOutOfBoundsException.
		return getCommonName(certificates[0]);
	}

	/**
	 * Returns a new array of the same length; any element that is not an X509Certificate causes a
	 * ClassCastException.
	 */
	public static X509Certificate[] toX509Certificates(Certificate[] certs) {
		if (certs == null) {
			return null;
		}

		X509Certificate[] x509Certs = new X509Certificate[certs.length];
		for (int i = 0; i < certs.length; i++) {
			x509Certs[i] = (X509Certificate) certs[i];
		}

		return x509Certs;
	}

	private static X509Certificate[] toX509CertificatesFromCollection(
			Collection col) {
		if (col == null) {
			return null;
		}

		List<X509Certificate> list = new ArrayList<X509Certificate>(col.size());
		for (Object o : col) {
			list.add((X509Certificate) o);
		}

		return list.toArray(new X509Certificate[0]);
	}

	public static X509Certificate[] parseCertificates(String text) {
		// Only the matched PEM blocks are kept, one per line, so any text around or between them
		// is dropped before parsing.
		StringBuffer certs = new StringBuffer(text.length());
		Matcher m = certificatePattern.matcher(text);
		while (m.find()) {
			certs.append(m.group());
			certs.append("\n");
		}
		String cert = certs.toString();
		// getBytes() uses the platform default charset, which suits PEM text since it is ASCII.
		ByteArrayInputStream is = new ByteArrayInputStream(cert.getBytes());
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Collection<? extends Certificate> chain = cf.generateCertificates(is);
			return toX509CertificatesFromCollection(chain);
		} catch (CertificateException e) {
			throw new ExCertificateProblem("Could not create certificates", e);
		}

	}

	public static Key parseRsaPrivateKey(final byte[] pkcs8keyBits) {
		return parsePrivateKey(pkcs8keyBits, "RSA");
	}

	/**
	 * Any failure, whether a bad algorithm name or malformed PKCS#8 bytes, is rethrown as
	 * ExCertificateProblem.
	 */
	private static Key parsePrivateKey(final byte[] pkcs8keyBits,
			final String keyType) {
		try {
			PKCS8EncodedKeySpec privateSpec = new PKCS8EncodedKeySpec(
					pkcs8keyBits);
			KeyFactory keyFactory = KeyFactory.getInstance(keyType);
			Key key = keyFactory.generatePrivate(privateSpec);
			return key;
		} catch (Exception e) {
			throw new ExCertificateProblem("Could not create key", e);
		}
	}

	/**
	 * The output always uses the plain CERTIFICATE markers and ends with a newline, so several
	 * results can be concatenated and read back by parseCertificates.
	 */
	public static String toPem(final X509Certificate cert)
			throws CertificateEncodingException {
		byte[] encodedCert = cert.getEncoded();
		String b64cert = "";
		b64cert += certificateBegin + "\n";
		b64cert += Base64.encode(encodedCert, true) + "\n";
		b64cert += certificateEnd + "\n";
		return b64cert;
	}

	/**
	 * (?s) lets '.' match newlines, and the reluctant .+? ends each match at the nearest end
	 * marker of the same kind, so consecutive blocks are found one by one.
	 */
	private static final Pattern certificatePattern = Pattern.compile(String
			.format("(?s)%s.+?%s|%s.+?%s|%s.+?%s", certificateBegin,
					certificateEnd, trustedCertBegin, trustedCertEnd,
					x509CertBegin, x509CertEnd));
}
