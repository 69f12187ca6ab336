package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import arc.mf.client.RemoteServer;
import arc.network.secure.KeyStoreManagerFactory;
import arc.shell.Shell;
import standin.StandInServer;

/**
 * The identity-* commands against an identity store in a temporary config directory.
 */
class IdentityStoreTest extends StoreCommandTestBase {

    File certs;

    @BeforeEach
    void setUp() throws Exception {
        server = new StandInServer(0, null);
        RemoteServer remote = new RemoteServer("localhost", server.port(), true, false);
        remote.setSessionActive(true, null);
        connection = remote.getSession();
        connection.logon("system", "manager", "change_me");
        HOME = System.setProperty("user.home", dir.toString());
        certs = new ConfigFiles().configFile("certs");
        IdentityStore store = open();
        shell = new Shell(new PrintStream(printed, true, "UTF-8"));
        shell.addCommand("identity-list", new IdentityListCommand(store));
        shell.addCommand("identity-describe", new IdentityDescribeCommand(store));
        shell.addCommand("identity-import", new IdentityImportCommand(store));
        shell.addCommand("identity-remove", new IdentityRemoveCommand(store));
        shell.addCommand("identity-trust-in-server", new IdentityTrustInServerCommand(store, connection));
    }

    @AfterEach
    void tearDown() {
        System.setProperty("user.home", HOME);
        server.close();
    }

    /** A store over the certs file of the config directory, as SecurityRepositories makes it. */
    private IdentityStore open() {
        return new IdentityStore(KeyStoreManagerFactory.create(new FileKeyStoreConfig(certs, new SharedCharArrayPassword("password".toCharArray()))));
    }

    @Test
    void importListDescribeTrustInServerAndRemove() throws Exception {
        Path key = dir.resolve("key.der");
        Path cert = dir.resolve("cert.pem");
        generate("test-identity", key, cert);

        String imported = run("identity-import " + key + " " + cert);
        assertTrue(imported.contains(":identity -id \"1\""), imported);
        assertTrue(imported.contains(":subject \"CN=test-identity\""), imported);
        // Saved to the certs file: a store opened afresh holds it.
        assertEquals(1, open().getIdentities().size());

        assertEquals("    :identity -id \"1\" -trusted \"true\" \"test-identity\"\n", run("identity-list"));
        String described = run("identity-describe 1");
        assertTrue(described.contains(":description \"test-identity\""), described);
        assertTrue(described.contains(":fingerprint -type \"SHA-256\""), described);

        String trusted = run("identity-trust-in-server 1");
        assertTrue(trusted.contains(":certificate -id \"1\"") && trusted.contains("\"CN=test-identity\""), trusted);

        run("identity-remove 1");
        assertEquals("", run("identity-list"));
        assertTrue(open().getIdentities().isEmpty());
    }

    @Test
    void replacementStoresTheImportedKeyAndCertificate() throws Exception {
        generate("renewed", dir.resolve("k1"), dir.resolve("c1"));
        run("identity-import " + dir.resolve("k1") + " " + dir.resolve("c1"));
        X509Certificate renewed = generate("renewed", dir.resolve("k2"), dir.resolve("c2"));

        run("identity-import -replacement true " + dir.resolve("k2") + " " + dir.resolve("c2"));

        ClientCredential stored = open().getIdentity("1");
        assertEquals(renewed, stored.getCertificate());
        assertFalse(open().getIdentities().size() > 1);
    }
}
