package arc.mf.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import arc.mf.client.RemoteServer;
import archive.AbstractServerConnection;
import archive.ExportStandIn;
import archive.ToolRunner;
import standin.StandInServer;

/**
 * The test application runs a scenario file against the stand-in and prints its summary.
 */
class ScriptTest {

    @Test
    void runsScenarioForTwoThreadsAndTwoCycles(@TempDir Path dir) throws Exception {
        Path script = dir.resolve("scenario.tcl");
        Files.writeString(dir.resolve("data.txt"), "0123456789");
        // The input file is named relative to the script.
        Files.writeString(script, "server.ping\nasset.create :namespace -create true /s :in file:data.txt\n");
        String s;
        try (StandInServer server = new StandInServer(0, null)) {
            ExportStandIn.pointAt(server.port(), "http");
            s = ToolRunner.capture(() -> Script.main(new String[] { script.toString(), "thread.count=2", "cycles=2", "verbose=no" }));
            // Every cycle of every thread ran its service calls.
            AbstractServerConnection c = new RemoteServer("localhost", server.port(), true, false).getSession();
            c.logon("system", "manager", "change_me");
            assertEquals(4L, c.invokeServiceWithArgs("asset.query", "<where>namespace='/s'</where><action>count</action>").getLong("value"));
            assertEquals(40L, c.invokeServiceWithArgs("asset.query", "<where>namespace='/s'</where><action>sum</action>").getLong("value"));
        } finally {
            ExportStandIn.clearProperties();
        }
        assertTrue(s.contains("Total number of threads:         2"), s);
        assertTrue(s.contains("Total number of cycles:          4"), s);
    }
}
