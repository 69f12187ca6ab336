package arc.file.matching;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import archive.Profile;
import archive.SingleFileCursor;
import arc.file.matching.parser.ProfileCompiler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileSystemCompilerTest {

    /** A small tree: scans with a side-car, a skipped file, a sub-directory and a zip holding a scan. */
    public static File tree(Path dir) throws Exception {
        File root = dir.resolve("data").toFile();
        new File(root, "sub").mkdirs();
        Files.writeString(new File(root, "site_001.tif").toPath(), "tiff-1");
        Files.writeString(new File(root, "site_001.xml").toPath(), "<camera><model>X1</model></camera>");
        Files.writeString(new File(root, "notes.tmp").toPath(), "tmp");
        Files.writeString(new File(root, "sub/other_002.tif").toPath(), "tiff-2");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")))) {
            zip.putNextEntry(new ZipEntry("inner_003.tif"));
            zip.write("tiff-3".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return root;
    }

    @Test
    void movesTheFilesOfAMovingConstruct(@TempDir Path dir) throws Exception {
        File root = tree(dir);
        File done = dir.resolve("done").toFile();
        Profile profile = ProfileCompiler.parse(new StringReader("profile m {"
                + " construct folders { match { file is directory } consume no }"
                + " construct tmp { match { file extension \"tmp\" } move file { directory \"" + done + "\" } consume no } }"));
        FileSystemCompiler compiler = new FileSystemCompiler(root, profile, 1);
        compiler.settleDelay = 0;
        compiler.scan(new SingleFileCursor(root), (construct, path, entry, source) -> true, true, false);
        compiler.movePending(Long.MAX_VALUE);

        assertTrue(new File(done, "notes.tmp").isFile());
        assertTrue(!new File(root, "notes.tmp").exists());
    }

    @Test
    void containsTextAtAnOffsetLooksOnlyThere(@TempDir Path dir) throws Exception {
        File root = dir.resolve("t").toFile();
        root.mkdirs();
        Files.writeString(new File(root, "start.txt").toPath(), "world, hello");
        // a partial match ("wor") runs past the five bytes looked at; "world" follows at offset 17
        Files.writeString(new File(root, "later.txt").toPath(), "xxxxwor yyyyyyyyyworld");
        Profile profile = ProfileCompiler.parse(new StringReader("profile w {"
                + " construct folders { match { file is directory } consume no }"
                + " construct w { match { file contains text \"world\" at 0 } logical type \"text/plain\" consume yes } }"));
        FileSystemCompiler compiler = new FileSystemCompiler(root, profile, 1);
        compiler.settleDelay = 0;
        int[] matched = new int[1];
        compiler.scan(new SingleFileCursor(root), (construct, namespace, meta, data) -> ++matched[0] > 0, true, false);
        assertEquals(1, matched[0]);
    }
}
