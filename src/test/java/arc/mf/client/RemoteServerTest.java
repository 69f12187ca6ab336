package arc.mf.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import arc.message.DimeRecord;
import archive.AbstractServerConnection;
import archive.ServiceInput;
import archive.ByteSource;
import archive.ContentWrapper;
import archive.ExportStandIn;
import archive.Exporter;
import archive.XmlElement;
import standin.StandInServer;

/**
 * The client's connection, session and transport against the stand-in server.
 */
class RemoteServerTest {

    static StandInServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new StandInServer(0, null);
        ExportStandIn.pointAt(server.port(), "http");
    }

    @AfterAll
    static void stop() {
        server.close();
        ExportStandIn.clearProperties();
    }

    @Test
    void logonServiceCallAndLogoff() throws Exception {
        AbstractServerConnection c = RemoteServer.connect(Configuration.load(), false);
        assertTrue(c.isConnected());
        XmlElement r = c.pingWithData(1000);
        assertEquals(1000L, r.getLong("size/@bytes"));
        c.invokeService("system.logoff");
        assertThrows(ServerClient.ExSessionInvalid.class, () -> c.invokeService("server.ping"));
    }

    @Test
    void wrongPasswordAndUnknownSessionAreMapped() {
        RemoteServer s = new RemoteServer("localhost", server.port(), true, false);
        assertThrows(ServerClient.ExAuthenticationFailure.class, () -> s.getSession().logon("system", "manager", "wrong"));
        AbstractServerConnection c = s.getSession();
        c.logonWithToken("no-such-session");
        assertThrows(ServerClient.ExSessionInvalid.class, () -> c.invokeService("server.ping"));
        // Codes without a mapping stay server errors, with code and message.
        ServerClient.ExServer e = assertThrows(ServerClient.ExServer.class, () -> c.invokeService("no.such.service"));
        assertEquals("arc.mf.server.Services$ExServiceNotFound", e.errorCode);
        assertTrue(e.getMessage().startsWith("executing no.such.service: [arc.mf.server.Services$ExServiceNotFound]"));
    }

    /** An input of unknown length goes out chunked; the output comes back by its descriptor. */
    @Test
    void contentOfUnknownLengthRoundTrips() throws Exception {
        AbstractServerConnection c = new RemoteServer("localhost", server.port(), true, false).getSession();
        c.logon("system", "manager", "change_me");
        byte[] data = new byte[300000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        ServiceInput in = new ServiceInput("application/octet-stream", new ContentWrapper(new ByteArrayInputStream(data)), null);
        XmlElement id = c.invokeWithAttachment("asset.create", "<namespace create=\"true\">/rt</namespace><name>blob</name>", in, null);
        byte[][] got = new byte[1][];
        c.invokeWithAttachment("asset.get", "<id>" + id.value("id") + "</id>", null, collect(got));
        assertArrayEquals(data, got[0]);
    }

    /** Replies in DIME records: the XML record and an output record, both padded to 4 bytes. */
    @Test
    void dimeRepliesAreRead(@TempDir Path dir) throws Exception {
        File cfg = dir.resolve("server.cfg").toFile();
        Files.writeString(cfg.toPath(), "user system manager change_me\nreply dime\n", StandardCharsets.UTF_8);
        try (StandInServer dime = new StandInServer(0, cfg)) {
            AbstractServerConnection c = new RemoteServer("localhost", dime.port(), true, false).getSession();
            c.logon("system", "manager", "change_me");
            byte[] data = "ten bytes!".getBytes(StandardCharsets.UTF_8);
            ServiceInput in = new ServiceInput("text/plain", new ContentWrapper(new ByteArrayInputStream(data)), null);
            c.invokeWithAttachment("asset.create", "<name>t</name>", in, null);
            byte[][] got = new byte[1][];
            c.invokeWithAttachment("asset.get", "<id>1</id>", null, collect(got));
            assertArrayEquals(data, got[0]);
            assertEquals(1L, c.invokeServiceWithArgs("asset.query", "<action>count</action>").getLong("value"));
        }
    }

    /** Hands out at most one byte a read, as a network may. */
    static class OneByteReads extends FilterInputStream {
        OneByteReads(byte[] data) {
            super(new ByteArrayInputStream(data));
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return super.read(b, off, Math.min(len, 1));
        }
    }

    /** A DIME record in two chunks, read a byte at a time: the continuation keeps the type. */
    @Test
    void chunkedDimeRecordReadInPieces() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 0x0D, 0x10, 0, 0, 0, 0, 0, 10, 0, 0, 0, 2 });
        out.write("text/plain\0\0hi\0\0".getBytes(StandardCharsets.US_ASCII));
        out.write(new byte[] { 0x0A, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, '!', '!', 0, 0 });
        DimeRecord r = new DimeRecord(new DataInputStream(new OneByteReads(out.toByteArray())));
        assertEquals("hi!!", new String(r.readAllBytes(), StandardCharsets.US_ASCII));
        assertEquals("text/plain", r.getType());
    }

    private static Exporter collect(byte[][] got) {
        return new Exporter() {
            public void finish() {
            }

            public int getCount() {
                return 1;
            }

            public int getSize() {
                return 1;
            }

            public void writeTo(ByteSource input, String path) throws java.io.IOException {
                got[0] = input.readAllBytes();
            }
        };
    }

    @Test
    void tokenLogonFromConfigurationFile(@TempDir Path dir) throws Exception {
        File users = dir.resolve("users.cfg").toFile();
        Files.writeString(users.toPath(), "token T0K3N system manager\n", StandardCharsets.UTF_8);
        File cfg = dir.resolve("mf.cfg").toFile();
        try (StandInServer s = new StandInServer(0, users)) {
            Files.writeString(cfg.toPath(), "host=localhost\nport=" + s.port() + "\ntransport=http\ntoken.app=tests\ntoken=T0K3N\n",
                    StandardCharsets.UTF_8);
            System.setProperty("mf.cfg", cfg.getPath());
            AbstractServerConnection c = RemoteServer.connect(Configuration.load(), false);
            assertTrue(c.isConnected());
            assertEquals(7L, c.pingWithData(7).getLong("size/@bytes"));
            Files.writeString(cfg.toPath(), "host=localhost\nport=" + s.port() + "\ntransport=http\ntoken=wrong\n", StandardCharsets.UTF_8);
            assertThrows(ServerClient.ExAuthenticationFailure.class, () -> RemoteServer.connect(Configuration.load(), false));
        } finally {
            System.clearProperty("mf.cfg");
        }
    }

    @Test
    void tcpipTransportCarriesTheSameMessages() throws Exception {
        AbstractServerConnection c = new RemoteServer("localhost", server.port(), false, false).getSession();
        c.logon("system", "manager", "change_me");
        assertEquals(12345L, c.pingWithData(12345).getLong("size/@bytes"));
    }

    @Test
    void configurationFileConnects(@TempDir Path dir) throws Exception {
        File cfg = dir.resolve("mf.cfg").toFile();
        Files.writeString(cfg.toPath(), "# stand-in\nhost=localhost\nport=" + server.port()
                + "\ntransport=http\n\ndomain=system\nuser=manager\npassword=change_me\nproperty.x=1\n", StandardCharsets.UTF_8);
        System.setProperty("mf.cfg", cfg.getPath());
        try {
            AbstractServerConnection c = RemoteServer.connect(Configuration.load(), false);
            assertEquals(0L, c.pingWithData(0).getLong("size/@bytes"));
            Files.writeString(cfg.toPath(), "host=localhost\nport=1\ndomain=d\nuser=u\n", StandardCharsets.UTF_8);
            Exception e = assertThrows(Exception.class, Configuration::load);
            assertEquals("Configuration error: missing 'transport'", e.getMessage());
            // Error line numbers count comments and blank lines too.
            Files.writeString(cfg.toPath(), "# c\n\nhost=localhost\nsize=1\n", StandardCharsets.UTF_8);
            e = assertThrows(Exception.class, Configuration::load);
            assertEquals("Configuration error: line 4: unexpected keyword: size", e.getMessage());
        } finally {
            System.clearProperty("mf.cfg");
        }
    }
}
