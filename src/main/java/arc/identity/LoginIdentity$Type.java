package arc.identity;

import archive.StringUtils;

public enum LoginIdentity$Type {
    
    CERTIFICATE("certificate"),
    CREDENTIAL("credential"),
    TOKEN("token");
    
    private String label;
    
    LoginIdentity$Type(String label) {
        this.label = label;
    }
    
    @Override
    public final String toString() {
        return label;
    }
    
    /**
     * Matches the labels ignoring case. Null or any other text ends in a checked Throwable that is
     * not an Exception, so catch (Exception) does not stop it.
     */
    public static LoginIdentity$Type parse(String s) {
        if (StringUtils.equalsIgnoreCaseNullSafe(CERTIFICATE.toString(), s)) {
            return CERTIFICATE;
        }
        if (StringUtils.equalsIgnoreCaseNullSafe(CREDENTIAL.toString(), s)) {
            return CREDENTIAL;
        }
        if (StringUtils.equalsIgnoreCaseNullSafe(TOKEN.toString(), s)) {
            return TOKEN;
        }
        // rethrow never returns; the outer throw only gives the method a complete exit.
        throw rethrow(new Throwable("Invalid identity type: '" + s + "'"));
    }

    // Throws a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
