package arc.file.matching.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

public class ProfileCompilerTest {

    public static final String PROFILE = String.join("\n",
            "# scans with metadata from the name and a side-car file",
            "profile images {",
            "    construct folders { match { file is directory } consume no }",
            "    construct zips { match { file extension \"zip\" } extract archive { ignore existing directory } consume no }",
            "    construct junk { match { file extension \"tmp\" or file name pattern \".*~\" } consume no }",
            "    construct sidecars { match { file extension \"xml\" } consume no }",
            "    construct scans {",
            "        match { file extension \"tif\" }",
            "        metadata {",
            "            file name { pattern \"([a-z]+)_(\\\\d+)\\\\.tif\" { set xml \"<scan><site>{1}</site><frame>{2}</frame></scan>\" } }",
            "            content { extension \"xml\" }",
            "        }",
            "        logical type \"image/tiff\"",
            "        consume yes",
            "    }",
            "}");

    @Test
    void reportsErrorsWithTheirPosition() {
        ExSyntaxError e = assertThrows(ExSyntaxError.class, () -> ProfileCompiler.parse(new StringReader(
                "profile p {\n  construct a {\n    match { file extension \"x\" }\n    consume maybe\n  }\n}")));
        assertEquals(4, e.line());
        assertEquals(13, e.column());
        assertTrue(e.getMessage().contains("Found \"maybe\""), e.getMessage());
        assertTrue(e.getMessage().contains("\"yes\""), e.getMessage());

        // a character no token starts with
        e = assertThrows(ExSyntaxError.class, () -> ProfileCompiler.parse(new StringReader("profile p {\n  ! }")));
        assertEquals(2, e.line());
        assertEquals(3, e.column());

        // consume yes needs a logical type
        e = assertThrows(ExSyntaxError.class, () -> ProfileCompiler.parse(new StringReader(
                "profile p { construct a { match { file is file } consume yes } }")));
        assertTrue(e.getMessage().contains("logical type"), e.getMessage());
    }
}
