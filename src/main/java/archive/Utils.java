package archive;

/**
 * Small static helpers shared across the program.
 */
public final class Utils {

    private Utils() {
    }

    /** True when both are null or a.equals(b). */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** True for null or an empty collection. */
    public static boolean isEmpty(java.util.Collection c) {
        return CollectionUtil.isEmpty(c);
    }

    /** The throwable's stack trace as printed by printStackTrace. */
    public static String stackTraceString(Throwable t) {
        java.io.StringWriter w = new java.io.StringWriter();
        t.printStackTrace(new java.io.PrintWriter(w, true));
        return w.toString();
    }

    /** The sign of a millisecond difference: -1, 0 or 1. */
    public static int compareMillis(long diff) {
        return Long.signum(diff);
    }

    /** The SHA-256 digest of the string's UTF-8 bytes, as lower-case hex. */
    public static String digest(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("SHA-256").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    //--- key and trust store output (identity-* and trust-* commands) ---

    /** See ContentEntry.checkArgCount. */
    public static void checkArgCount(String cmd, String[] argv, int min, int max) {
        ContentEntry.checkArgCount(cmd, argv, min, max);
    }

    /**
     * The certificates in the source, DER encoded, either binary or base 64 (PEM); the source is
     * closed. A source holding no certificate, or a malformed one, throws ExCertificateProblem.
     */
    public static java.security.cert.Certificate[] readBytes(ByteSource src) throws java.io.IOException {
        try {
            java.util.Collection<? extends java.security.cert.Certificate> certs
                    = java.security.cert.CertificateFactory.getInstance("X.509").generateCertificates(src);
            if (certs.isEmpty()) {
                throw new java.security.cert.CertificateException("No certificate found");
            }
            return certs.toArray(new java.security.cert.Certificate[0]);
        } catch (java.security.cert.CertificateException e) {
            throw new arc.network.secure.CertificateUtil.ExCertificateProblem("Could not create certificates: " + e.getMessage(), e);
        } finally {
            src.close();
        }
    }

    /** One element per trusted certificate: :certificate -id ALIAS -trusted BOOL DESCRIPTION. */
    public static void listEntries(XmlEmitter b, java.util.Collection entries) {
        listEntries(b, "certificate", entries);
    }

    static void listEntries(XmlEmitter b, String tag, java.util.Collection entries) {
        for (Object o : entries) {
            TrustEntry e = (TrustEntry) o;
            b.element(tag, new String[] { "id", e.getAlias(), "trusted", String.valueOf(e.isTrusted()) }, e.getDescription());
        }
    }

    /**
     * One element per trusted certificate with its description, subject, issuer, serial number,
     * validity, trust and SHA-1 and SHA-256 fingerprints.
     */
    public static void describeEntries(XmlEmitter b, java.util.Collection entries)
            throws java.security.NoSuchAlgorithmException, java.security.cert.CertificateEncodingException {
        for (Object o : entries) {
            describeEntry(b, "certificate", (TrustEntry) o);
        }
    }

    static void describeEntry(XmlEmitter b, String tag, TrustEntry e)
            throws java.security.NoSuchAlgorithmException, java.security.cert.CertificateEncodingException {
        java.security.cert.X509Certificate c = e.getCertificate();
        b.startElement(tag, new String[] { "id", e.getAlias() });
        b.element("description", null, e.getDescription());
        b.element("subject", null, c.getSubjectX500Principal().getName());
        b.element("issuer", null, c.getIssuerX500Principal().getName());
        b.element("serial-number", null, c.getSerialNumber().toString(16));
        b.element("valid-from", null, c.getNotBefore().toInstant().toString());
        b.element("valid-to", null, c.getNotAfter().toInstant().toString());
        b.element("trusted", null, String.valueOf(e.isTrusted()));
        b.element("fingerprint", new String[] { "type", "SHA-1" }, fingerprint("SHA-1", c.getEncoded()));
        b.element("fingerprint", new String[] { "type", "SHA-256" }, fingerprint("SHA-256", c.getEncoded()));
        b.endElement();
    }

    private static String fingerprint(String algorithm, byte[] data) throws java.security.NoSuchAlgorithmException {
        byte[] d = java.security.MessageDigest.getInstance(algorithm).digest(data);
        StringBuilder sb = new StringBuilder();
        for (byte x : d) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }
}
