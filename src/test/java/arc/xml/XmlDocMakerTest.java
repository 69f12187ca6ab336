package arc.xml;

import static org.junit.jupiter.api.Assertions.*;

import archive.MessageBuilder;
import archive.XmlElement;

import org.junit.jupiter.api.Test;

class XmlDocMakerTest {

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
