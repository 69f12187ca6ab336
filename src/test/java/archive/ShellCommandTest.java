package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient;
import arc.shell.Shell;
import standin.StandInServer;

/**
 * Remote service commands, ping, logon and logoff run through the shell against the stand-in.
 */
class ShellCommandTest {

    StandInServer server;
    AbstractServerConnection connection;
    RemoteServer remote;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    Shell shell;

    @BeforeEach
    void connect() throws Exception {
        server = new StandInServer(0, null);
        remote = new RemoteServer("localhost", server.port(), true, false);
        remote.setSessionActive(true, null);
        connection = remote.getSession();
        connection.logon("system", "manager", "change_me");
        shell = new Shell(new PrintStream(printed, true, "UTF-8"));
        shell.addCommands(CommandRegistry.create(connection).registerDefaults().registerRemote(remote, connection, null).commands.asMap());
    }

    @AfterEach
    void stop() {
        server.close();
    }

    private String printed() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    void serviceCommandSendsInputFileAndWritesOutputFile(@TempDir Path dir) throws Exception {
        Path in = dir.resolve("in.txt");
        Path out = dir.resolve("out.txt");
        Files.writeString(in, "some content");
        String r = shell.evalTcl("asset.create :namespace -create true /t :name a.txt :meta < :doc < :x 1 > > :in file:" + in);
        assertEquals("<result><id version=\"1\">1</id></result>", r);
        shell.evalTcl("asset.get :id 1 :out file:" + out);
        assertEquals("some content", Files.readString(out));
        assertTrue(printed().contains(":size \"12\""), printed());
        assertTrue(printed().contains(":x \"1\""), printed());
    }

    @Test
    void helpPrintsTheServiceDescription() throws Exception {
        ShellCommand get = null;
        for (ServiceDescription sd : (Collection<ServiceDescription>) remote.getServices()) {
            if (sd.name.equals("asset.get")) {
                get = new ShellCommand(connection, sd);
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        get.printUsage(new PrintStream(b, true, "UTF-8"));
        String help = b.toString(StandardCharsets.UTF_8);
        assertTrue(help.startsWith("help: asset.get\n\tsynopsis:\n\t\tDescribes an asset"), help);
        assertTrue(help.contains("\t\toutput(s): 0 to 1"), help);
    }

    @Test
    void pingWithDataAndThreads() throws Exception {
        shell.evalTcl("ping 1000");
        assertTrue(printed().contains(":size -bytes \"1000\" \"1000\""), printed());
        printed.reset();
        // No cluster on the stand-in: -cluster falls back to the controller.
        shell.evalTcl("ping -cluster 100 2");
        assertTrue(printed().contains(":total -units \"bytes\" \"100\""), printed());
        assertTrue(printed().contains(":ping -controller \"true\""), printed());
        printed.reset();
        // All documented options together.
        shell.evalTcl("ping -cluster -sbs 64 100 2");
        assertTrue(printed().contains(":total -units \"bytes\" \"100\""), printed());
    }

    @Test
    void logonAndLogoffCommands() throws Exception {
        String sid = shell.evalTcl("logon system manager change_me");
        assertTrue(printed().contains(sid), printed());
        shell.evalTcl("logoff");
        assertThrows(ServerClient.ExSessionInvalid.class, () -> connection.invokeService("server.ping"));
    }
}
