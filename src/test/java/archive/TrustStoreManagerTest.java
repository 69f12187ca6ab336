package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import arc.mf.client.Configuration;
import arc.mf.client.RemoteServer;
import arc.mf.client.SecurityRepositories;
import arc.network.secure.KeyStoreManagerFactory;
import arc.shell.Shell;
import standin.StandInServer;
import standin.TlsStandIn;

/**
 * The trust-* commands against the client's trust store (SecurityRepositories) in a temporary
 * config directory, and https-trusted connections that rest on it.
 */
class TrustStoreManagerTest {

    @TempDir
    Path dir;
    StandInServer server;
    AbstractServerConnection connection;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    Shell shell;
    String HOME;

    @BeforeEach
    void setUp() throws Exception {
        server = new StandInServer(0, null);
        HOME = System.setProperty("user.home", dir.toString());
        // Switching the trust store builds it afresh from the configuration, now in dir.
        SecurityRepositories.useJavaKeyStore();
        SecurityRepositories.useATermKeyStore();
        connection = logon("http", server.port());
        TrustStoreManager store = SecurityRepositories.getTrustStore();
        shell = new Shell(new PrintStream(printed, true, "UTF-8"));
        shell.addCommand("trust-list", new TrustListCommand(store));
        shell.addCommand("trust-describe", new TrustDescribeCommand(store));
        shell.addCommand("trust-import", new TrustImportCommand(store));
        shell.addCommand("trust-remove", new TrustRemoveCommand(store));
        shell.addCommand("trust-server", new TrustServerCommand(store, connection));
    }

    @AfterEach
    void tearDown() {
        server.close();
        System.setProperty("user.home", HOME);
        for (String p : new String[] { "mf.host", "mf.port", "mf.transport", "mf.domain", "mf.user", "mf.password" }) {
            System.clearProperty(p);
        }
        SecurityRepositories.useJavaKeyStore();
        SecurityRepositories.useATermKeyStore();
    }

    private static AbstractServerConnection logon(String transport, int port) throws Exception {
        System.clearProperty("mf.cfg");
        System.setProperty("mf.host", "localhost");
        System.setProperty("mf.port", String.valueOf(port));
        System.setProperty("mf.transport", transport);
        System.setProperty("mf.domain", "system");
        System.setProperty("mf.user", "manager");
        System.setProperty("mf.password", "change_me");
        return RemoteServer.connect(Configuration.loadFromSystemProperties(true), false);
    }

    private String run(String line) throws Exception {
        printed.reset();
        shell.evalTcl(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    @Test
    void importListDescribeAndRemove() throws Exception {
        Certificate c = TlsStandIn.entry(TlsStandIn.selfSigned("trusted-server", null, 30)).getCertificate();
        Path file = dir.resolve("server.der");
        Files.write(file, c.getEncoded());

        String imported = run("trust-import " + file);
        assertTrue(imported.contains(":certificate -id \"1\""), imported);
        assertEquals("    :certificate -id \"1\" -trusted \"true\" \"trusted-server\"\n", run("trust-list"));
        String described = run("trust-describe 1");
        assertTrue(described.contains(":subject \"CN=trusted-server\""), described);
        assertTrue(described.contains(":issuer \"CN=trusted-server\""), described);

        run("trust-remove 1");
        assertEquals("", run("trust-list"));
        assertThrows(Exception.class, () -> run("trust-describe 1"));
    }

    @Test
    void trustServerLetsHttpsTrustedLogOn() throws Exception {
        int tls = server.tlsPort();
        // Nothing trusted yet: the handshake fails.
        assertThrows(Exception.class, () -> logon("https-trusted", tls));

        String added = run("trust-server -port " + tls);
        assertTrue(added.contains(":subject \"CN=localhost\""), added);

        AbstractServerConnection secure = logon("https-trusted", tls);
        assertTrue(secure.invokeService("server.ping") != null);
        secure.close();
    }

    @Test
    void identitiesAndTrustedCertificatesKeepEachOtherInTheStoreFile() throws Exception {
        KeyStore.PrivateKeyEntry id = TlsStandIn.entry(TlsStandIn.selfSigned("me", null, 30));
        Files.write(dir.resolve("key.der"), id.getPrivateKey().getEncoded());
        Files.writeString(dir.resolve("cert.pem"), "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(id.getCertificate().getEncoded()) + "\n-----END CERTIFICATE-----\n");
        Files.write(dir.resolve("server.der"), TlsStandIn.entry(TlsStandIn.selfSigned("server", null, 30)).getCertificate().getEncoded());
        shell.addCommand("identity-import", new IdentityImportCommand(SecurityRepositories.getDefaultKeyStore()));

        run("trust-list");
        run("identity-import " + dir.resolve("key.der") + " " + dir.resolve("cert.pem"));
        run("trust-import " + dir.resolve("server.der"));

        KeyStoreBase file = KeyStoreManagerFactory.create(new FileKeyStoreConfig(new ConfigFiles().configFile("certs"), new CharArrayPassword2("password".toCharArray())));
        assertEquals(1, new IdentityStore(file).getIdentities().size());
        assertEquals(1, new TrustStoreManager(file).getEntries().size());
    }

    @Test
    void malformedCertificateFileIsRejected() throws Exception {
        Path file = dir.resolve("bad.pem");
        Files.writeString(file, "-----BEGIN CERTIFICATE-----\nbm90IGEgY2VydGlmaWNhdGU=\n-----END CERTIFICATE-----\n");
        Exception e = assertThrows(Exception.class, () -> run("trust-import " + file));
        assertTrue(e.getMessage().contains("Could not create certificates"), e.getMessage());
        assertEquals("", run("trust-list"));
    }
}
