package archive;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.jupiter.api.io.TempDir;

import arc.shell.Shell;
import standin.StandInServer;
import standin.TlsStandIn;

/**
 * Test support for the identity-* and trust-* command tests: a temporary config directory, the
 * stand-in server, a shell whose printed output a test reads back, and key and certificate files.
 */
abstract class StoreCommandTestBase {

    @TempDir
    Path dir;
    StandInServer server;
    AbstractServerConnection connection;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    Shell shell;
    String HOME;

    /** Runs a Tcl line in the shell and returns what it printed. */
    String run(String line) throws Exception {
        printed.reset();
        shell.evalTcl(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Writes a new key (PKCS#8, DER) and its self-signed certificate (PEM) for CN=cn; returns the certificate. */
    static X509Certificate generate(String cn, Path key, Path cert) throws Exception {
        KeyStore.PrivateKeyEntry e = TlsStandIn.entry(TlsStandIn.selfSigned(cn, null, 30));
        Files.write(key, e.getPrivateKey().getEncoded());
        Files.writeString(cert, "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(e.getCertificate().getEncoded()) + "\n-----END CERTIFICATE-----\n");
        return (X509Certificate) e.getCertificate();
    }
}
