package archive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import arc.file.matching.FileSystemCompilerTest;
import arc.file.matching.parser.ProfileCompilerTest;
import arc.shell.Shell;

import java.io.File;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.w3c.dom.Element;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportCommandTest {

    private static XmlElement assets(AbstractServerConnection conn) {
        return conn.execute(null, "asset.query", "<where>namespace>='/imp'</where><action>get-meta</action>",
                (ServiceInput) null, null, null);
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

    @Test
    void skipErrorsSkipsAFileThatCannotBeRead(@TempDir Path dir) throws Exception {
        Path root = Files.createDirectories(dir.resolve("data"));
        Files.writeString(root.resolve("a.txt"), "alpha");
        // a socket: it exists and may be read, but opening it fails
        try (ServerSocketChannel socket = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
                ExportStandIn standIn = new ExportStandIn()) {
            socket.bind(UnixDomainSocketAddress.of(root.resolve("s.sock")));
            assertThrows(Exception.class, () -> standIn.shell.evalTcl("import -settle 0 -namespace /imp1 {" + root + "}"));
            assertEquals("1", standIn.shell.evalTcl("import -skip-errors -settle 0 -namespace /imp {" + root + "}"));
            assertEquals("5", assets(standIn.conn).value("asset[name='a.txt']/content/size"));
        }
    }

    private static String importOne(Path dir, String options, List<Element> requests) throws Exception {
        Path root = Files.createDirectories(dir.resolve("data"));
        Files.writeString(root.resolve("a.txt"), "alpha");
        File profile = dir.resolve("p.profile").toFile();
        Files.writeString(profile.toPath(), "profile p { construct folders { match { file is directory } consume no }"
                + " construct texts { match { file extension \"txt\" } " + options + " logical type \"text/plain\" consume yes } }");
        try (ExportStandIn standIn = new ExportStandIn()) {
            if (requests != null) {
                standIn.server.services().register("asset.create", "records the request", 0, 1, 0, 0, null, c -> {
                    requests.add(c.args);
                    c.result.append("<id version=\"1\">1</id>");
                });
            }
            standIn.shell.evalTcl("import -settle 0 -namespace /imp -profile {" + profile + "} {" + root + "}");
            return String.valueOf(assets(standIn.conn).element("asset"));
        }
    }

    @Test
    void theArchiveExpandOptionsReachTheRequest(@TempDir Path dir) throws Exception {
        List<Element> requests = new ArrayList<>();
        importOne(dir, "encapsulate as archive expand as asset { namespace \"/x\" expression \"\\\\.txt\" as type \"text/plain\" }", requests);
        Element archive = (Element) requests.get(0).getElementsByTagName("archive").item(0);
        assertEquals("true", archive.getAttribute("expand"));
        assertEquals("/x", archive.getElementsByTagName("namespace").item(0).getTextContent());
        Element filter = (Element) archive.getElementsByTagName("filter-expression").item(0);
        assertEquals("\\.txt text/plain", filter.getTextContent() + " " + filter.getAttribute("type"));
    }

    @Test
    void aReferencedFileIsCreatedWithItsLocationAndNoContent(@TempDir Path dir) throws Exception {
        String asset = importOne(dir, "file as reference", null);
        assertTrue(asset.contains("<reference>" + dir.resolve("data/a.txt").toFile().toURI() + "</reference>"), asset);
        assertFalse(asset.contains("<content>"), asset);
    }

    @Test
    void anOptionalGroupThatMatchesNothingLeavesItsPlaceholderEmpty(@TempDir Path dir) throws Exception {
        String asset = importOne(dir, "metadata { file name { pattern \"([a-z]+)(\\\\d+)?\\\\.txt\" { set xml \"<n>{1}</n><d>{2}</d>\" } } }", null);
        assertTrue(asset.contains("<n>a</n>"), asset);
    }
}
