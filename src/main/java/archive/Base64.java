package archive;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text of strings (UTF-8) and bytes.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(String s) {
        return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * With lineBreaks the text is split into lines of 64 characters, as in PEM files.
     */
    public static String encode(byte[] bytes, boolean lineBreaks) {
        if (lineBreaks) {
            return java.util.Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(bytes);
        }
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * Decodes Base64 text strictly; only whitespace (such as line breaks) is ignored.
     */
    public static byte[] decode(String s) {
        return java.util.Base64.getDecoder().decode(s.replaceAll("\\s", ""));
    }
}
