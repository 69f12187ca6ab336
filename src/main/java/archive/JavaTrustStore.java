/*
 * Locates the JVM's trust store file and its password. An explicit javax.net.ssl.trustStore system
 * property takes precedence; if its file is missing, null is returned with no fallback. Otherwise
 * jssecacerts and then cacerts under java.home/lib/security are tried, and failing to find either
 * is only logged. The password is replaced from javax.net.ssl.trustStorePassword only when the
 * property's file exists; otherwise the constructor's password is kept.
 */
package archive;

import java.io.File;

public final class JavaTrustStore
        implements TrustStoreSource {
    private Password password;

    public JavaTrustStore(Password password) {
        this.password = password;
    }

    @Override
    public final File getFile() {
        String s = System.getProperty("javax.net.ssl.trustStore");
        if (s != null) {
            File f = new File(s);
            if (isUsable(f)) {
                return f;
            }
            return null;
        }
        // If java.home is unset the directory is null, and File resolves the name against the
        // working directory.
        File f = new File(getJavaSecurityDirectory(), "jssecacerts");
        if (!isUsable(f)) {
            f = new File(getJavaSecurityDirectory(), "cacerts");
        }
        if (!isUsable(f)) {
            Exception e = new Exception("SSL cipher suite is anonymous, does not perform any authentication, and thus does not need a truststore");
            ContentEntry.logError(e);
        }
        return f;
    }

    private static boolean isUsable(File file) {
        if (!FileUtils.exists(file)) {
            return false;
        }
        return true;
    }

    private static File getJavaSecurityDirectory() {
        File javaSecurityDirectory = null;
        String java_home = System.getProperty("java.home");
        String fs = File.separator;
        if (java_home != null) {
            // Yields java.home/lib/security/.
            javaSecurityDirectory = new File(java_home, fs + "lib" + fs + "security" + fs);
        } else {
            Exception e = new Exception("System propety JAVA_HOME is not set.");
            ContentEntry.logError(e);
        }
        return javaSecurityDirectory;
    }

    @Override
    public final String getType() {
        return "JAVA";
    }

    @Override
    public final Password getPassword() {
        String system = System.getProperty("javax.net.ssl.trustStore");
        if (system != null) {
            File file = new File(system);
            if (isUsable(file)) {
                String passwordValue = System.getProperty("javax.net.ssl.trustStorePassword");
                if (passwordValue != null) {
                    char[] t = passwordValue.toCharArray();
                    // A usable property file with no password property sets the password to null,
                    // overwriting the constructor's value for later calls as well.
                    this.password = new CharArrayPassword(t);
                } else {
                    this.password = null;
                }
            }
        }
        return this.password;
    }
}
