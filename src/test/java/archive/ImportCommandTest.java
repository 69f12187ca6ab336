package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import arc.file.matching.FileSystemCompilerTest;
import arc.file.matching.parser.ProfileCompilerTest;
import arc.shell.Shell;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportCommandTest {

    private static XmlElement assets(AbstractServerConnection conn) {
        return conn.execute(null, "asset.query", "<where>namespace>='/imp'</where><action>get-meta</action>",
                (Attachment2) null, null, null);
    }

    @Test
    void importsATreeByProfile(@TempDir Path dir) throws Exception {
        File root = FileSystemCompilerTest.tree(dir);
        File profile = dir.resolve("images.profile").toFile();
        Files.writeString(profile.toPath(), ProfileCompilerTest.PROFILE);
        String args = " -settle 0 -namespace /imp -profile {" + profile + "} {" + root + "}";
        try (ExportStandIn standIn = new ExportStandIn()) {
            AbstractServerConnection conn = standIn.conn;
            Shell shell = standIn.shell;

            // a dry run counts the files and sends none
            assertEquals("3", shell.evalTcl("import -dry-run" + args));
            assertNull(assets(conn).elements("asset"));

            assertEquals("3", shell.evalTcl("import" + args));
            Set<String> found = new TreeSet<>();
            for (Object o : assets(conn).elements("asset")) {
                XmlElement a = (XmlElement) o;
                found.add(a.value("namespace") + "/" + a.value("name") + " " + a.value("type") + " " + a.value("content/size"));
            }
            assertEquals("[/imp/data/pack/inner_003.tif image/tiff 6, /imp/data/site_001.tif image/tiff 6, "
                    + "/imp/data/sub/other_002.tif image/tiff 6]", found.toString());
            XmlElement scan = assets(conn).element("asset[name='site_001.tif']/meta");
            assertEquals("site", scan.value("scan/site"));
            assertEquals("001", scan.value("scan/frame"));
            assertEquals("X1", scan.value("camera/model"));
        }
    }
}
