package arc.xml;

import static org.junit.jupiter.api.Assertions.*;

import archive.XmlElement;

import org.junit.jupiter.api.Test;

class XmlDocTest {

	@Test
	void parsesNestedElementsAttributesAndText() throws Exception {
		XmlDoc doc = new XmlDoc();
		XmlElement root = doc.parse("<asset id=\"7\"><name>a &amp; b</name><meta><size units=\"B\">42</size></meta></asset>");
		assertSame(root, doc.document);
		assertEquals("asset", root.name);
		assertEquals("7", root.getAttribute("id"));
		assertEquals("a & b", root.value("name"));
		XmlElement size = root.element("meta/size");
		assertSame(root.element("meta"), size.parent);
		assertEquals(42L, size.asLong());
		assertEquals("B", size.getAttribute("units"));
		// serialised text parses back to the same document
		assertEquals(root.toString(), new XmlDoc().parse(root.toString()).toString());
		assertEquals("<asset id=\"7\"><name>a &amp; b</name><meta><size units=\"B\">42</size></meta></asset>", root.toString());
	}

	@Test
	void malformedDocumentRaisesParseError() {
		XmlDoc doc = new XmlDoc();
		XmlDoc.ExParseError e = assertThrows(XmlDoc.ExParseError.class, () -> doc.parse("<a><b></a>"));
		assertTrue(e.getMessage().startsWith("Error while parsing XML: line 1: column "), e.getMessage());
		e.context = "xvalue";
		assertTrue(e.getMessage().startsWith("Error while parsing XML: xvalue: "), e.getMessage());
		assertNull(doc.document);
		// the pooled parser is still usable after a failure
		assertDoesNotThrow(() -> doc.parse("<ok/>"));
	}

	@Test
	void externalEntitiesResolveToNothing() throws Exception {
		XmlElement root = new XmlDoc().parse("<!DOCTYPE a [<!ENTITY e SYSTEM \"file:///etc/passwd\">]><a>x&e;y</a>");
		assertEquals("xy", root.getText(null));
	}
}
