package arc.xml;

import static org.junit.jupiter.api.Assertions.*;

import archive.MessageBuilder;
import archive.XmlBuilder;
import archive.XmlElement;

import org.junit.jupiter.api.Test;

class XmlDocMakerTest {

	@Test
	void xmlBuilderTextReadsBack() throws Exception {
		XmlBuilder b = new XmlBuilder();
		b.startElement("service", new String[] { "name", "asset.get", "session", null, "seq", "3" });
		b.add("id", 42L);
		b.element("where", null, "a<b & c");
		b.addFlag("recurse", true);
		b.push("args", null);
		b.appendRaw("<raw x=\"1\"/>");
		b.attribute("late", "L");
		b.attribute("none", null);
		b.endElement();
		b.attribute("after", "children");
		// the open elements are closed when the result is read
		String xml = b.build();
		assertEquals("<service name=\"asset.get\" seq=\"3\" after=\"children\"><id>42</id><where>a&lt;b &amp; c</where>"
				+ "<recurse>true</recurse><args late=\"L\"><raw x=\"1\"/></args></service>", xml);
		XmlElement e = new XmlDoc().parse(xml);
		assertNull(e.getAttributeNode("session"));
		assertEquals(42, e.intValue("id"));
		assertEquals("a<b & c", e.value("where"));
		assertTrue(e.booleanValue("recurse"));
		assertEquals("1", e.value("args/raw/@x"));
	}

	@Test
	void messageBuilderBuildsTree() throws Exception {
		XmlDocMaker maker = new XmlDocMaker("root");
		MessageBuilder mb = new MessageBuilder(maker);
		mb.startElement("error", new String[] { "code", "5", "skip", null });
		mb.addElement("summary", null, "failed");
		mb.emitElement("detail", null, "a");
		mb.appendText("b");
		mb.endElement();
		mb.endElement();
		XmlElement root = maker.getRoot();
		assertEquals("<root><error code=\"5\"><summary>failed</summary><detail>ab</detail></error></root>",
				root.toString());
		assertEquals("failed", new XmlDoc().parse(root.toString()).value("error/summary"));
		mb.reset();
		assertThrows(XmlDocMaker.ExNoRootNode.class, () -> mb.addNode(new XmlElement("x"), true));
	}
}
