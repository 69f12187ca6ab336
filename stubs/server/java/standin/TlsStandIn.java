package standin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN SERVER (test support, not part of the product): the stand-in's TLS port and the
 * client-certificate services.
 * <ul>
 * <li>TLS: a second loopback port ({@link StandInServer#tlsPort()}, opened at the first call) that
 * serves the same wire format over TLS. Its key pair and self-signed certificate (CN=localhost)
 * are made for the stand-in at first use with the JDK's keytool, once per JVM, in a temporary
 * directory.</li>
 * <li>{@code identity.certificate.trust :certificate PEM [:description D]} records a client
 * certificate to trust and returns {@code <certificate id="N">SUBJECT</certificate>}.</li>
 * </ul>
 */
public final class TlsStandIn {

    private static final char[] PASSWORD = "stand-in".toCharArray();

    private static KeyStore serverKeys;

    private TlsStandIn() {
    }

    /**
     * A new RSA key pair with a self-signed certificate for the subject CN=cn, valid from
     * startDays (keytool -startdate, e.g. "-2d"; null for now) for validityDays days, made by the
     * JDK's keytool. The store (PKCS12) holds it under the alias "key" with the password
     * "stand-in".
     */
    public static KeyStore selfSigned(String cn, String startDays, int validityDays) throws Exception {
        File dir = Files.createTempDirectory("standin-keys").toFile();
        File store = new File(dir, "keys.p12");
        List<String> cmd = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "key", "-keyalg", "RSA", "-keysize", "2048", "-sigalg", "SHA256withRSA",
                "-dname", "CN=" + cn, "-validity", String.valueOf(validityDays), "-ext", "SAN=dns:localhost",
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD)));
        if (startDays != null) {
            cmd.add("-startdate");
            cmd.add(startDays);
        }
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, PASSWORD);
        }
        store.delete();
        dir.delete();
        return ks;
    }

    /** The entry of a store made by selfSigned. */
    public static KeyStore.PrivateKeyEntry entry(KeyStore ks) throws Exception {
        return (KeyStore.PrivateKeyEntry) ks.getEntry("key", new KeyStore.PasswordProtection(PASSWORD));
    }

    /** A TLS server socket on a free loopback port, with the stand-in's own certificate. */
    static synchronized ServerSocket listen() throws IOException {
        try {
            if (serverKeys == null) {
                serverKeys = selfSigned("localhost", null, 30);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(serverKeys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("TLS listener: " + e.getMessage(), e);
        }
    }

    static void register(Services s) {
        List<String[]> trusted = new ArrayList<>();
        s.register("identity.certificate.trust", "Trusts a client certificate (PEM) for authentication.", 0, 0, 0, 0,
                Services.el("certificate", "string", "The certificate, PEM encoded.")
                        + Services.el("description", "string", "A description."),
                c -> {
                    String pem = c.arg("certificate");
                    X509Certificate cert;
                    try {
                        cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                                .generateCertificate(new ByteArrayInputStream(pem == null ? new byte[0] : pem.getBytes(StandardCharsets.US_ASCII)));
                    } catch (Exception e) {
                        throw new Services.Fail(Services.SERVICE_ERROR, "not a certificate: " + e.getMessage());
                    }
                    synchronized (trusted) {
                        trusted.add(new String[] { cert.getSubjectX500Principal().getName(), c.arg("description", "") });
                        certificate(c.result, trusted.size(), trusted.get(trusted.size() - 1));
                    }
                });
    }

    private static void certificate(StringBuilder result, int id, String[] subjectAndDescription) {
        result.append("<certificate id=\"").append(id).append("\" description=\"").append(Services.esc(subjectAndDescription[1]))
                .append("\">").append(Services.esc(subjectAndDescription[0])).append("</certificate>");
    }
}
