package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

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
class TrustStoreManagerTest extends StoreCommandTestBase {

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
        ExportStandIn.clearProperties();
        SecurityRepositories.useJavaKeyStore();
        SecurityRepositories.useATermKeyStore();
    }

    private static AbstractServerConnection logon(String transport, int port) throws Exception {
        ExportStandIn.pointAt(port, transport);
        return RemoteServer.connect(Configuration.loadFromSystemProperties(true), false);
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
        generate("me", dir.resolve("key.der"), dir.resolve("cert.pem"));
        Files.write(dir.resolve("server.der"), TlsStandIn.entry(TlsStandIn.selfSigned("server", null, 30)).getCertificate().getEncoded());
        shell.addCommand("identity-import", new IdentityImportCommand(SecurityRepositories.getDefaultKeyStore()));

        run("trust-list");
        run("identity-import " + dir.resolve("key.der") + " " + dir.resolve("cert.pem"));
        run("trust-import " + dir.resolve("server.der"));

        KeyStoreBase file = KeyStoreManagerFactory.create(new FileKeyStoreConfig(new ConfigFiles().configFile("certs"), new SharedCharArrayPassword("password".toCharArray())));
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
