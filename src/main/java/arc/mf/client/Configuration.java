/*
 * Builds a client connection configuration either from individual mf.* system properties or from a
 * key=value file whose path is given by the mf.cfg system property. Both loaders collect values
 * into locals, check the required ones, and pass them all to the private constructor. The
 * constructor expands a leading tilde in the sid and log file paths, then calls rebuildSession to
 * derive a login from domain, user and password. readSid later returns a cached session id from
 * the sid file if that file is recent enough. Any failure inside the loaders, checked or not,
 * leaves them unwrapped through rethrow.
 */
package arc.mf.client;

import archive.Clock;
import archive.ConnectionParams;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * A connection configuration.
 *
 */
public final class Configuration {

    /**
     * How the client talks to the server.
     */
    public static enum Transport {
        /**
         * Property and file values map to these constants by case-insensitive name, with a hyphen
         * in place of the underscore, e.g. https-trusted maps to HTTPS_TRUSTED.
         */
        TCPIP, HTTP, HTTPS, HTTPS_TRUSTED, HTTPS_UNTRUSTED
    }

    private static boolean defaultsEnabled = true;
    /**
     * Name of the system property holding the configuration file path; when it is set, the
     * individual mf.* properties are not read at all.
     */
    private static String propertyName = "mf.cfg";

    /**
     * Login parameters derived by rebuildSession; null whenever domain, user or password is null,
     * as in a configuration that relies on a token only.
     */
    public ConnectionParams session;

    public String domain;
    public String user;
    public String password;

    public String tokenApp;
    public String token;

    /**
     * Both loaders set host and transport to non-null values, and always set port, before
     * construction.
     */
    String host;
    int port;
    Transport transport;

    String proxyHost;
    /**
     * Stays -1 when no proxy.port line is given; a file that sets proxy.host must also set this.
     */
    int proxyPort;
    String proxyUser;
    String proxyPassword;

    public String sidFile;
    public String logFile;

    /**
     * Extra settings taken from property.<key> lines in a file; null when there were none, and
     * always null for a system-property load.
     */
    private Map properties = null;

    private Configuration(
        String host,
        Transport transport,
        int port,
        String domain,
        String user,
        String password,
        String tokenApp,
        String token,
        String proxyHost,
        int proxyPort,
        String proxyUser,
        String proxyPassword,
        String sidFile,
        String logFile,
        Map properties) {
        this.domain = domain;
        this.user = user;
        this.password = password;

        this.tokenApp = tokenApp;
        this.token = token;

        this.host = host;
        this.port = port;
        this.transport = transport;

        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;

        // Done once here so readSid works with real paths; with user.home /home/u, ~/mf.sid
        // becomes /home/u/mf.sid.
        this.sidFile = expandHome(sidFile);
        this.logFile = expandHome(logFile);

        this.properties = properties;

        rebuildSession();
    }

    /**
     * Public because domain, user and password are public fields: after changing any of them, call
     * this again or session keeps the old login.
     */
    public void rebuildSession() {
        if ((domain != null) && (user != null) && (password != null)) {
            session = new ConnectionParams(null, domain, user, password);
        }
        else {
            session = null;
        }
    }

    private static String expandHome(String file) {
        if (file == null) {
            return null;
        }
        // Only a leading tilde is replaced, by simple concatenation, so the rest of the path is
        // kept exactly as written.
        if (file.startsWith("~")) {
            String home = System.getProperty("user.home");
            file = home + file.substring(1);
        }
        return file;
    }

    public final String readSid() {
        if (sidFile == null) {
            return null;
        }

        // Returns null rather than failing when no sid file is configured, the file is absent or
        // stale, or it cannot be read.
        File file = new File(sidFile);
        if (!file.exists()) {
            return null;
        }

        // A session id file older than 20 minutes is ignored.
        long now = Clock.now();
        // The difference is in the milliseconds used by File.lastModified: a file written 25
        // minutes earlier gives 1500000, which exceeds 1200000, so it is ignored.
        if ((now - file.lastModified()) > 1200000L) {
            return null;
        }

        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // readUTF expects a length-prefixed modified UTF-8 string of the kind
                // DataOutputStream.writeUTF writes; an empty or truncated file throws and ends up
                // as null.
                return in.readUTF();
            }
            finally {
                in.close();
            }
        }
        catch (Throwable x) {
            return null;
        }
    }

    /**
     * Loads connection configuration from a configuration file specified in the
     * <code>mf.cfg</code> property. If the <code>mf.cfg</code> property is not
     * set, configuration will be loaded from the following system properties:
     * <ul>
     * <li><code>mf.host</code></li>
     * <li><code>mf.port</code></li>
     * <li><code>mf.transport</code></li>
     * <li><code>mf.domain</code></li>
     * <li><code>mf.user</code></li>
     * <li><code>mf.password</code></li>
     * </ul>
     */
    public static Configuration load(){
        return loadFromSystemProperties(false);
    }

    /**
     * Loads connection configuration from a configuration file specified in the
     * <code>mf.cfg</code> property. If the <code>mf.cfg</code> property is not
     * set, configuration will be loaded from the following system properties:
     * <ul>
     * <li><code>mf.host</code></li>
     * <li><code>mf.port</code></li>
     * <li><code>mf.transport</code></li>
     * <li><code>mf.domain</code></li>
     * <li><code>mf.user</code></li>
     * <li><code>mf.password</code></li>
     * </ul>
     * 
     * @param expectPassword
     *                Not used: a missing password is never treated as an error here.
     */
    public static Configuration loadFromSystemProperties(boolean expectPassword){
        try {
            // A set mf.cfg takes priority, and the file then becomes the only source of settings.
            String file = System.getProperty(propertyName);
            if (file == null) {

                String host = System.getProperty("mf.host");
                if (host == null) {
                    throw new Exception("Cannot find system property 'mf.host'");
                }

                String sport = System.getProperty("mf.port");
                if (sport == null) {
                    throw new Exception("Cannot find system property 'mf.port'");
                }
                // A non-numeric port throws NumberFormatException, which the catch below passes on
                // unchanged.
                int port = Integer.parseInt(sport);

                String stransport = System.getProperty("mf.transport");
                if (stransport == null) {
                    // Without mf.transport the port picks the transport: 80 gives HTTP, 443 gives
                    // HTTPS, and any other port, e.g. 8443, gives TCPIP.
                    if (port == 80) {
                        stransport = "HTTP";
                    }
                    else if (port == 443) {
                        stransport = "HTTPS";
                    }
                    else {
                        stransport = "TCPIP";
                    }
                }

                Transport transport;
                if (stransport.equalsIgnoreCase("TCPIP")) {
                    transport = Transport.TCPIP;
                }
                else if (stransport.equalsIgnoreCase("HTTP")) {
                    transport = Transport.HTTP;
                }
                else if (stransport.equalsIgnoreCase("HTTPS")) {
                    transport = Transport.HTTPS;
                }
                else if (stransport.equalsIgnoreCase("HTTPS-TRUSTED")) {
                    transport = Transport.HTTPS_TRUSTED;
                }
                else if (stransport.equalsIgnoreCase("HTTPS-UNTRUSTED")) {
                    transport = Transport.HTTPS_UNTRUSTED;
                }
                else {
                    throw new Exception("Unexpected transport: expected one of [tcpip,http,https,https-trusted,https-untrusted]: found " + stransport);
                }

                // Unlike the file loader, none of these three are required; if any is missing, the
                // constructor leaves session null.
                String domain = System.getProperty("mf.domain");
                String user = System.getProperty("mf.user");
                String password = System.getProperty("mf.password");

                return new Configuration(
                    host, transport, port,
                    domain, user, password,
                    null, null,
                    null, -1, null, null,
                    null, null,
                    null);
            }
            else {
                File f = new File(file);
                // Always passes false for expectPassword, so a file without a password line still
                // loads.
                return loadFromFile(f, false);
            }
        }
        catch (Throwable x) {
            throw rethrow(x);
        }
    }

    private static Configuration loadFromFile(File file, boolean expectPassword) {
        try {
            if (!file.exists()) {
                throw new Exception("Configuration error: file not found: " + file.getAbsolutePath());
            }

            // One-based counter, advanced together with every readLine so that error messages name
            // the offending line.
            int line = 1;
            String host = null;
            Transport transport = null;
            int port = -1;
            String domain = null;
            String user = null;
            String password = null;
            String proxyHost = null;
            int proxyPort = -1;
            String proxyUser = null;
            String proxyPassword = null;
            String sidFile = null;
            String logFile = null;
            String tokenApp = null;
            String token = null;
            Map properties = null;

            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            try {
                String s = in.readLine();
                while (s != null) {
                    // Only lines whose first character is # count as comments; an indented # line,
                    // or a line of spaces only, is not skipped and fails the '=' check below.
                    if (s.startsWith("#")) {
                        s = in.readLine();
                        line++;
                    }
                    else if (s.length() == 0) {
                        s = in.readLine();
                        line++;
                    }
                    else {
                        // Splits at the first '=', so a value may itself contain '='; the name is
                        // trimmed but the value is kept as written, including any spaces.
                        int i = s.indexOf('=');
                        if (i == -1) {
                            throw new Exception(
                                "Configuration error: line " + line + ": parse error: expected [host|port|transport|domain|user|password|proxy.host|proxy.port|proxy.user|proxy.password|sid.file.path|console.log.file]=<value>, found: " + s);
                        }

                        String name = s.substring(0, i).trim();
                        String value = s.substring(i + 1);
                        // A blank value counts as absent: the line is skipped, so an earlier value
                        // for the same key survives and the missing-key checks still apply.
                        if ((value == null) || (value.trim().length() == 0)) {
                            s = in.readLine();
                            line++;
                            continue;
                        }

                        // Each recognised key overwrites any value set by an earlier line, so the
                        // last occurrence wins.
                        if (name.equals("host")) {
                            host = value;
                        }
                        else if (name.equals("transport")) {
                            if (value.equalsIgnoreCase("http")) {
                                transport = Transport.HTTP;
                            }
                            else if (value.equalsIgnoreCase("https")) {
                                transport = Transport.HTTPS;
                            }
                            else if (value.equalsIgnoreCase("https-trusted")) {
                                transport = Transport.HTTPS_TRUSTED;
                            }
                            else if (value.equalsIgnoreCase("https-untrusted")) {
                                transport = Transport.HTTPS_UNTRUSTED;
                            }
                            else if (value.equalsIgnoreCase("tcpip")) {
                                transport = Transport.TCPIP;
                            }
                            else {
                                throw new Exception("Configuration error: line " + line + ": invalid transport: expected one of [http,https,https-trusted,tcpip], found: " + value);
                            }
                        }
                        else if (name.equals("port")) {
                            try {
                                port = Integer.parseInt(value);
                            }
                            catch (Throwable x) {
                                throw new Exception("Configuration error: line " + line + ": invalid port number: " + value);
                            }
                        }
                        else if (name.equals("domain")) {
                            domain = value;
                        }
                        else if (name.equals("user")) {
                            user = value;
                        }
                        else if (name.equals("password")) {
                            password = value;
                        }
                        else if (name.equals("proxy.host")) {
                            proxyHost = value;
                        }
                        else if (name.equals("proxy.port")) {
                            try {
                                proxyPort = Integer.parseInt(value);
                            }
                            catch (Throwable x) {
                                throw new Exception("Configuration error: line " + line + ": invalid proxy port number: " + value);
                            }
                        }
                        else if (name.equals("proxy.user")) {
                            proxyUser = value;
                        }
                        else if (name.equals("proxy.password")) {
                            proxyPassword = value;
                        }
                        else if (name.equals("sid.file.path")) {
                            sidFile = value;
                        }
                        else if (name.equals("console.log.file")) {
                            logFile = value;
                        }
                        else if (name.equals("token.app")) {
                            tokenApp = value;
                        }
                        else if (name.equals("token")) {
                            token = value;
                        }
                        else if (name.startsWith("property.") && name.length() > 9) {
                        	String key = name.substring(9, name.length());
                        	if (properties == null) {
                        		properties = new HashMap();
                        	}
                        	// A repeated property key keeps only its latest value.
                        	if (properties.containsKey(key)) {
                        		properties.remove(key);
                        	}
                        	properties.put(key, value);
                        }
                        else {
                            throw new Exception("Configuration error: line " + line + ": unexpected keyword: " + name);
                        }

                        s = in.readLine();
                        line++;
                    }
                }
            }
            finally {
                in.close();
            }

            // Checks run after the whole file is read, so keys may appear in any order.
            if (host == null) {
                throw new Exception("Configuration error: missing 'host'");
            }
            if (port == -1) {
                throw new Exception("Configuration error: missing 'port'");
            }
            if (transport == null) {
                throw new Exception("Configuration error: missing 'transport'");
            }
            // With a token, domain and user are optional; without one, both are required, and
            // password is required only when expectPassword is true.
            if (token == null) {
                if (domain == null) {
                    throw new Exception("Configuration error: missing 'domain'");
                }
                if (user == null) {
                    throw new Exception("Configuration error: missing 'user'");
                }
                if (expectPassword && (password == null)) {
                    throw new Exception("Configuration error: missing 'password'");
                }
            }
            // Proxy settings must come in pairs: a host needs a port, and a user needs a password.
            if (proxyHost != null && proxyPort == -1) {
                throw new Exception("Configuration error: missing 'proxy.port'");
            }
            if (proxyUser != null && proxyPassword == null) {
                throw new Exception("Configuration error: missing 'proxy.password'");
            }
            return new Configuration(
                host,
                transport,
                port,
                domain,
                user,
                password,
                tokenApp,
                token,
                proxyHost,
                proxyPort,
                proxyUser,
                proxyPassword,
                sidFile,
                logFile,
                properties);
        }
        catch (Throwable x) {
            throw rethrow(x);
        }
    }

    @Override
    public final String toString() {
        // Password, token and proxy password are always printed as asterisks, whether or not they
        // are set; app is always printed as null.
        return "Configuration " +
            "[host=" + host +
            ",  port=" + port +
            ",  transport=" + transport +
            ",  app=" + null +
            ", domain=" + domain +
            ", user=" + user +
            ",  password=*********" +
            ",  tokenApp=" + tokenApp +
            ",  token=*********" +
            ",  proxyHost=" + proxyHost +
            ",  proxyPort=" + proxyPort +
            ",  proxyUser=" + proxyUser +
            ",  proxyPassword=*********" +
            ",  sidFile=" + sidFile +
            ",  logFile=" + logFile +
            "properties=" + (properties != null ? properties.size() : 0) +
            "]";
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Returning RuntimeException lets callers write throw rethrow(x), so the compiler sees the
        // method end there; T is erased at run time, so the cast never fails and the original
        // exception propagates as is.
        throw (T) thrown;
    }

}
