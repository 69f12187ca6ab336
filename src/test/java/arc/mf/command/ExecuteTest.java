package arc.mf.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import archive.ToolRunner;
import standin.StandInServer;

/**
 * Command-line execution (--app exec), run in a child JVM (Execute ends with System.exit) against
 * the stand-in server.
 */
class ExecuteTest {

    static StandInServer server;

    @TempDir
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        server = new StandInServer(0, null);
    }

    @AfterAll
    static void stop() {
        if (server != null) {
            server.close();
        }
    }

    /** Exit code and the output (stdout and stderr together) of Execute run with the given settings. */
    static Object[] run(List<String> props, String... args) throws Exception {
        List<String> options = new ArrayList<>(List.of("-Djava.awt.headless=true", "-Duser.home=" + dir.resolve("config")));
        options.addAll(props);
        List<String> cmd = new ArrayList<>(List.of("--app", "exec"));
        cmd.addAll(Arrays.asList(args));
        ToolRunner.Result r = ToolRunner.java(options, "arc.mf.aterm.AppSelector", cmd.toArray(new String[0]));
        return new Object[] { r.code, r.out + r.err };
    }

    static List<String> server(String password) {
        List<String> props = new ArrayList<>(List.of("-Dmf.host=localhost", "-Dmf.port=" + server.port(),
                "-Dmf.transport=http"));
        if (password != null) {
            props.addAll(List.of("-Dmf.domain=system", "-Dmf.user=manager", "-Dmf.password=" + password));
        }
        return props;
    }

    @Test
    void runsSemicolonSeparatedCommands() throws Exception {
        Object[] r = run(server("change_me"), "server.ping", ";", "xnew", ":a", "1");
        assertEquals(0, r[0], (String) r[1]);
        assertTrue(((String) r[1]).contains(":size"), (String) r[1]);
        assertFalse(((String) r[1]).contains("error"), (String) r[1]);
    }

    @Test
    void cdCarriesOverToTheNextCommand() throws Exception {
        Object[] r = run(server("change_me"), "mkns", "/cd/s", ";", "cd", "/cd", ";", "pwd", ";", "cd", "s", ";", "pwd");
        assertEquals(0, r[0], (String) r[1]);
        assertTrue(((String) r[1]).contains("/cd\n/cd/s\n"), (String) r[1]);
    }

    @Test
    void consoleLogFileHoldsTheOutput() throws Exception {
        Path log = dir.resolve("console.log");
        Path cfg = config("change_me", dir.resolve("sid-log"));
        Files.writeString(cfg, "console.log.file=" + log + "\n", StandardOpenOption.APPEND);
        Object[] r = run(List.of("-Dmf.cfg=" + cfg), "server.ping");
        assertEquals(0, r[0], (String) r[1]);
        assertTrue(Files.readString(log).contains(":size"), (String) r[1]);
    }

    @Test
    void versionAndHelpNeedNoServer() throws Exception {
        Object[] r = run(List.of(), "-help", ";", "version");
        assertEquals(0, r[0], (String) r[1]);
        assertTrue(((String) r[1]).contains("Execute <command> [<command args>]"), (String) r[1]);
    }

    @Test
    void wrongPasswordAtLogonExitsWith2() throws Exception {
        Path cfg = config("wrong", dir.resolve("sid-wrong"));
        Object[] r = run(List.of("-Dmf.cfg=" + cfg), "logon");
        assertEquals(2, r[0], (String) r[1]);
    }

    @Test
    void invalidSessionExitsWith3() throws Exception {
        Object[] r = run(concat(server(null), "-Dmf.sid=no-such-session"), "server.ping");
        assertEquals(3, r[0], (String) r[1]);
    }

    @Test
    void logoffEndsTheSessionInTheSidFile() throws Exception {
        Path sid = dir.resolve("sid");
        Path cfg = config("change_me", sid);
        Object[] r = run(List.of("-Dmf.cfg=" + cfg), "logon");
        assertEquals(0, r[0], (String) r[1]);
        String session = ((String) r[1]).trim();
        // logon prints the session id; the sid file holds it as DataOutputStream.writeUTF writes it.
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(sid))) {
            out.writeUTF(session);
        }
        r = run(concat(server(null), "-Dmf.sid=" + session), "server.ping");
        assertEquals(0, r[0], (String) r[1]);
        r = run(List.of("-Dmf.cfg=" + cfg), "logoff");
        assertEquals(0, r[0], (String) r[1]);
        r = run(concat(server(null), "-Dmf.sid=" + session), "server.ping");
        assertEquals(3, r[0], (String) r[1]);
    }

    static Path config(String password, Path sid) throws Exception {
        Path cfg = dir.resolve("mf-" + password + ".cfg");
        Files.writeString(cfg, "host=localhost\nport=" + server.port() + "\ntransport=http\ndomain=system\nuser=manager\n"
                + "password=" + password + "\nsid.file.path=" + sid + "\n");
        return cfg;
    }

    static List<String> concat(List<String> a, String... b) {
        List<String> r = new ArrayList<>(a);
        r.addAll(Arrays.asList(b));
        return r;
    }
}
