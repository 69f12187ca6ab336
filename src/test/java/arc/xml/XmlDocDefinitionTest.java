package arc.xml;

import static org.junit.jupiter.api.Assertions.*;

import archive.AttributeNode;
import archive.ElementDef;
import archive.FloatType;
import archive.StringType;
import archive.XmlElement;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class XmlDocDefinitionTest {

	private static XmlDocDefinition definition() {
		XmlDocDefinition d = new XmlDocDefinition();
		ElementDef size = new ElementDef("size", new FloatType(), "the size", 1, 1);
		size.addAttribute(new AttributeNode("units", StringType.INSTANCE, "units", 0));
		d.rootNode.addChild(size);
		d.rootNode.addChild(new ElementDef("note", StringType.INSTANCE, "a note", 0, 2));
		return d;
	}

	@Test
	void validDocumentPassesAndGetsTypedValues() throws Exception {
		XmlElement doc = new XmlDoc().parse("<root><size units=\"B\">2.5</size><note>a</note></root>");
		definition().rootNode.validateContent("root", doc, false, false, true, null);
		assertEquals("2.5", doc.value("size"));
		assertNotNull(doc.element("size").value);
	}

	@Test
	void faultsAreListedOrThrown() throws Exception {
		XmlElement doc = new XmlDoc().parse("<root><size>big</size><note>a</note><note>b</note><note>c</note><x/></root>");
		List errors = new ArrayList();
		definition().rootNode.validateContent("root", doc, false, false, false, errors);
		String all = errors.toString();
		assertTrue(all.contains("root/size: invalid value 'big'"), all);
		assertTrue(all.contains("too many elements 'note'"), all);
		assertTrue(all.contains("unexpected sub-element 'x'"), all);
		XmlElement missing = new XmlDoc().parse("<root/>");
		XmlDocDefinition.ExInvalidXpath e = assertThrows(XmlDocDefinition.ExInvalidXpath.class,
				() -> definition().rootNode.validateContent("root", missing, false, false, false, null));
		assertEquals("root: missing element 'size'", e.getMessage());
	}

	@Test
	void aWrapperElementWithoutATypeIsValidated() throws Exception {
		XmlDocDefinition d = new XmlDocDefinition();
		ElementDef meta = new ElementDef("meta", null, "a wrapper", 1, 1);
		meta.addChild(new ElementDef("note", StringType.INSTANCE, "a note", 1, 1));
		d.rootNode.addChild(meta);
		List errors = new ArrayList();
		d.rootNode.validateContent("root", new XmlDoc().parse("<root><meta><note>a</note></meta></root>"), false, false, false, errors);
		assertTrue(errors.isEmpty(), errors.toString());
	}
}
