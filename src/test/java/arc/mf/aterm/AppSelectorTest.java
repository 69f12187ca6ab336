package arc.mf.aterm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import archive.ToolRunner;
import standin.StandInServer;

/**
 * Each application started through AppSelector in a child JVM (it ends in System.exit), with
 * output and exit code read back; independent runs go in parallel. diff: ContentEntryDiffTest.
 */
class AppSelectorTest {

    @TempDir
    Path dir;

    ToolRunner.Result app(List<String> options, String... args) throws Exception {
        List<String> o = new ArrayList<>(options);
        o.add("-Djava.awt.headless=true");
        o.add("-Duser.home=" + dir.resolve("config"));
        return ToolRunner.java(o, "arc.mf.aterm.AppSelector", args);
    }

    ToolRunner.Result app(String... args) throws Exception {
        return app(List.of(), args);
    }

    @SafeVarargs
    static ToolRunner.Result[] parallel(Callable<ToolRunner.Result>... runs) throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(runs.length);
        try {
            List<Future<ToolRunner.Result>> f = pool.invokeAll(List.of(runs));
            ToolRunner.Result[] r = new ToolRunner.Result[runs.length];
            for (int i = 0; i < r.length; i++) {
                r[i] = f.get(i).get();
            }
            return r;
        } finally {
            pool.shutdown();
        }
    }

    static void ok(ToolRunner.Result r, String expected) {
        assertEquals(0, r.code, r.out + r.err);
        assertTrue(r.out.contains(expected), r.out + r.err);
    }

    Path write(String name, String text) throws Exception {
        Path p = dir.resolve(name);
        Files.createDirectories(p.getParent());
        Files.writeString(p, text);
        return p;
    }

    @Test
    void helpAndBadApplicationNames() throws Exception {
        ToolRunner.Result[] r = parallel(() -> app("x", "--HELP"), () -> app("--app"), () -> app("--app", "nosuch"));
        assertEquals(0, r[0].code, r[0].err);
        assertTrue(r[0].out.startsWith("Usage:") && r[0].out.contains("fsplit   Split/join"), r[0].out);
        assertEquals(1, r[1].code);
        assertTrue(r[1].err.startsWith("Error: missing application name.") && r[1].err.contains("Usage:"), r[1].err);
        assertEquals(1, r[2].code);
        assertTrue(r[2].err.startsWith("Error: invalid application name: nosuch") && r[2].err.contains("Usage:"), r[2].err);
        assertEquals("", r[1].out + r[2].out);
    }

    /** Of several --app options the last wins; all of them leave the arguments. */
    @Test
    void repeatedAppOptionLastWins() throws Exception {
        ok(app("--app", "aar", "--app", "diff", write("a.txt", "abc").toString(), write("b.txt", "abd").toString()),
                "Files differ at offset: 2");
    }

    @Test
    void serverApplicationsAgainstTheStandIn() throws Exception {
        Path data = dir.resolve("data");
        write("data/a.txt", "one");
        write("data/sub/b.txt", "two");
        Path script = write("s.tcl", "set n 0\nforeach i {1 2 3} { incr n $i }\n"
                + "set r [asset.namespace.exists :namespace /]\nputs \"sum=$n exists=[xvalue exists $r]\"\n");
        Path scenario = write("scenario.tcl", "server.ping\nasset.create :namespace -create true /t\n");
        try (StandInServer server = new StandInServer(0, null)) {
            List<String> mf = standIn(server, "change_me");
            ToolRunner.Result[] r = parallel(
                    () -> app(mf, "--app", "Import", "-namespace", "/imp", "-settle", "0", data.toString()),
                    () -> app(mf, "--app", "script", script.toString()),
                    () -> app(mf, "--app", "TEST", scenario.toString(), "thread.count=2", "cycles=1", "verbose=no"),
                    // Plain arguments go to the command-line execution.
                    () -> app(mf, "server.ping"));
            ok(r[0], "2 file(s) imported");
            ok(r[1], "sum=6 exists=true");
            ok(r[2], "Total number of cycles:          2");
            ok(r[3], ":size -bytes");
            r = parallel(() -> app(mf, "--app", "exec", "ls", "/imp/data", ";", "cat", "path=/imp/data/sub/b.txt"),
                    () -> app(mf, "--app", "Execute", "asset.query", ":where", "namespace='/t'", ":action", "count"));
            ok(r[0], "namespace sub\n");
            assertTrue(r[0].out.matches("(?s).*asset \\d+ a\\.txt\ntwo\n.*"), r[0].out);
            ok(r[1], ":value \"2\"");
        }
    }

    static List<String> standIn(StandInServer server, String password) {
        return List.of("-Dmf.host=localhost", "-Dmf.port=" + server.port(), "-Dmf.transport=http",
                "-Dmf.domain=system", "-Dmf.user=manager", "-Dmf.password=" + password);
    }

    @Test
    void scriptGetsItsArguments() throws Exception {
        Path script = write("args.tcl", "puts \"$argc <[lindex $argv 1]> [file tail $argv0]\"\n");
        try (StandInServer server = new StandInServer(0, null)) {
            ok(app(standIn(server, "change_me"), "--app", "script", script.toString(), "a", "b c"), "2 <b c> args.tcl");
        }
    }

    @Test
    void testEndsWhenTheLogonFails() throws Exception {
        Path scenario = write("ping.tcl", "server.ping\n");
        try (StandInServer server = new StandInServer(0, null)) {
            ok(app(standIn(server, "wrong"), "--app", "test", scenario.toString(), "thread.count=2", "verbose=no"),
                    "Total number of scenarios:       0");
        }
    }

    @Test
    void toolApplications() throws Exception {
        Path tree = dir.resolve("tree");
        write("tree/a.txt", "alpha");
        write("tree/sub/b.txt", "beta");
        byte[] plain = "plain text to encrypt".getBytes(StandardCharsets.UTF_8);
        Path clear = dir.resolve("clear.txt");
        Files.write(clear, plain);
        Path enc = dir.resolve("clear.enc");
        Path aar = dir.resolve("t.aar");
        Path multi = write("multi.txt", "headBOUNDoneBOUNDtwo");
        Path pieces = dir.resolve("pieces");
        Files.createDirectories(pieces);
        Path io = dir.resolve("io.bin");
        ToolRunner.Result[] r = parallel(
                () -> app("--app", "AAR", "-create", aar.toString(), tree.toString()),
                () -> app("--app", "Encrypt", "-encrypt", "-in", clear.toString(), "-out", enc.toString(), "-pass", "pw"),
                () -> app("--app", "snapshot", tree.toString()),
                () -> app("--app", "Copy", "-checksum", clear.toString(), dir.resolve("copy.txt").toString()),
                () -> app("--app", "IO", "-size", "64KB", io.toString()),
                () -> app("--app", "fsplit", "-split", multi.toString(), "-pattern", "BOUND", "-dir", pieces.toString()));
        ok(r[0], "with 2 entry(s)");
        assertTrue(Files.size(aar) > 0);
        ok(r[1], "Encrypted 21 byte(s)");
        ok(r[2], "F\t5\t");
        assertTrue(r[2].out.contains("\tsub/b.txt\n") && r[2].out.contains("# total 2 file(s), 1 directory(s), 9 byte(s)"), r[2].out);
        ok(r[3], "Check sum: ");
        assertArrayEquals(plain, Files.readAllBytes(dir.resolve("copy.txt")));
        ok(r[4], "Read:");
        assertFalse(Files.exists(io));
        ok(r[5], "Split into 3 piece(s)");
        assertEquals("BOUNDone", Files.readString(pieces.resolve("multi.txt.001")));
        // pencrypt decrypts what encrypt wrote; its password is the Base64 of encrypt's.
        Path dec = dir.resolve("clear.dec");
        ok(app("--app", "PEncrypt", "-decrypt", "-src", enc.toString(), "-dst", dec.toString(), "-pass",
                Base64.getEncoder().encodeToString("pw".getBytes(StandardCharsets.UTF_8))), "decrypted to");
        assertArrayEquals(plain, Files.readAllBytes(dec));
    }
}
