package arc.export.matching.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import archive.BuildProfile;
import archive.DefaultTypeDescriptor;
import archive.NamedCount;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class ProfileCompilerTest {

	@Test
	void constructsCarryTheSettingsTheExtractorReads() throws Exception {
		BuildProfile p = ProfileCompiler.parse(new StringReader(String.join("\n",
				"profile images \"Images by id\"  # comment",
				"construct pics {",
				"  match .*\\.(png|jpg)",
				"  type image/png",
				"  folder images $namespace",
				"  name \"img \" =string.upper(xvalue('name')) $@id",
				"  separator _",
				"  extension png",
				"  subdirs 2",
				"  collision overwrite",
				"  meta yes",
				"  transform thumbs",
				"}",
				"construct {",
				"  enabled false",
				"  collision skip",
				"}")));
		assertEquals("images", p.name);
		assertEquals("Images by id", p.description);
		assertEquals(2, p.constructs.size());

		DefaultTypeDescriptor c = (DefaultTypeDescriptor) p.constructs.get(0);
		assertEquals("pics", c.name);
		assertTrue(c.isEnabled());
		assertTrue(c.pattern.matcher("a.jpg").matches());
		assertFalse(c.pattern.matcher("a.jpg.txt").matches());
		assertEquals("image/png", c.mimeType);
		NamedCount folder = (NamedCount) c.values.values.get(1);
		assertEquals("namespace", folder.key);
		assertEquals(1, folder.count);
		assertEquals("img ", ((NamedCount) c.format.parts.get(0)).key);
		assertEquals(0, ((NamedCount) c.format.parts.get(0)).count);
		assertEquals(3, ((NamedCount) c.format.parts.get(1)).count);
		assertEquals("_", c.format.separator);
		assertEquals("png", c.format.extension);
		assertEquals(2, c.level);
		assertTrue(c.exportOptions.recursive);
		assertEquals("thumbs", c.exportOptions.label);

		DefaultTypeDescriptor d = (DefaultTypeDescriptor) p.constructs.get(1);
		assertNull(d.name);
		assertFalse(d.isEnabled());
		assertTrue(d.isSet());
		assertEquals(0, d.level);
		assertNull(d.exportOptions);
	}

	@Test
	void errorsNameTheirLine() {
		ExSyntaxError e = assertThrows(ExSyntaxError.class, () -> ProfileCompiler.parse(new StringReader(
				"construct {\n  match a\n  colour red\n}")));
		assertEquals(3, e.line());
		e = assertThrows(ExSyntaxError.class, () -> ProfileCompiler.parse(new StringReader("construct x {\n  match (\n}")));
		assertEquals(2, e.line());
		e = assertThrows(ExSyntaxError.class, () -> ProfileCompiler.parse(new StringReader("construct x {\n  meta true")));
		assertEquals(2, e.line());
	}
}
