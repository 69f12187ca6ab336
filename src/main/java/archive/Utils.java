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
        return c == null || c.isEmpty();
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
}
