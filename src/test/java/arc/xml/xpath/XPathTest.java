package arc.xml.xpath;

import static org.junit.jupiter.api.Assertions.*;

import arc.xml.XmlDoc;
import archive.XmlElement;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class XPathTest {

	private XmlElement r;

	@BeforeEach
	void parse() throws Exception {
		r = new XmlDoc().parse("<r><x>0</x><a id=\"1\" k=\"p\">one</a><b>bee</b>"
				+ "<a id=\"2\" k=\"q\">two<c>cc</c></a><a id=\"3\"><c>dd</c></a></r>");
	}

	@Test
	void childAndAttributeSteps() {
		assertEquals("one", r.value("a"));
		assertEquals("1", r.value("a/@id"));
		assertEquals("cc", r.value("a/c"));
		assertEquals(Arrays.asList("1", "2", "3"), r.values("a/@id"));
		assertEquals(3, r.count("a"));
		assertEquals(2, r.count("a/c"));
		assertEquals(0, r.count("zz"));
		assertNull(r.value("zz"));
		assertNull(r.values("zz"));
		assertNull(r.elements("zz"));
		assertTrue(r.exists("a/@k"));
		assertFalse(r.exists("b/@k"));
		assertEquals("one", r.value("/a/"));
		assertSame(r, r.element("/"));
		assertSame(r, r.element("a").element(".."));
		assertEquals("bee", r.element("a").value("../b"));
		assertEquals(2, r.element("b").count("../a/c"));
	}

	@Test
	void predicates() {
		assertEquals("two", r.value("a[@id='2']"));
		assertEquals("q", r.value("a[@id=\"2\"]/@k"));
		// position counts same-named siblings only, although x comes first
		assertEquals("two", r.value("a[2]"));
		assertEquals("dd", r.value("a[3]/c"));
		assertEquals(2, r.count("a[@k]"));
		assertEquals(2, r.count("a[@id='1' or @id='3']"));
		assertEquals("q", r.value("a[@id='2' and @k='q']/@k"));
		assertNull(r.value("a[@id='2' and @k='p']"));
		assertEquals("3", r.value("a[c='dd']/@id"));
		assertEquals("1", r.value("a[.='one']/@id"));
		assertEquals("2", r.value("a[text()='two']/@id"));
		assertEquals(2, r.count("a[@id!='2']"));
		assertEquals(1, r.count("a[(@id='1' or @id='2') and @k='p']"));
		List e = r.selectAll("a[c]");
		assertEquals(2, e.size());
		assertEquals("3", ((XmlElement) e.get(1)).getAttribute("id"));
	}

	@Test
	void createsMissingPathWithPredicates() {
		XmlElement e = new XmlElement("top");
		e.selectNode("p/q[@w='3']", true).setValue("v");
		assertEquals("<top><p><q w=\"3\">v</q></p></top>", e.toString());
		// an existing match is reused
		assertSame(e.element("p/q"), e.selectNode("p/q[@w='3']", true));
		e.set("p/@n", "1");
		assertEquals("1", e.value("p/@n"));
	}

	@Test
	void createEndingInParentFindsTheParent() {
		assertSame(r, r.selectNode("a/..", true));
		assertEquals(3, r.count("a"));
	}

	@Test
	void invalidPathsRaiseTheirExceptions() {
		assertThrows(ExSyntaxError.class, () -> r.value("a[@"));
		assertThrows(ExSyntaxError.class, () -> r.value("a[@id='1'"));
		assertThrows(XPath.ExInvalid.class, () -> r.value("@id/a"));
		assertThrows(XPath.ExInvalid.class, () -> r.value("a[1]/@id/c"));
	}
}
