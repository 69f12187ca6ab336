package arc.xml;

import static org.junit.jupiter.api.Assertions.*;

import arc.json.JSONException;
import archive.XmlElement;
import archive.XmlInput;
import archive.XmlWriter;

import org.junit.jupiter.api.Test;

class XmlWriterTest {

	@Test
	void jsonMetadataBecomesXml() throws Exception {
		String json = "{\"@id\": 5, \"name\": \"a<b\", \"tags\": [\"x\", \"y\"], \"empty\": \"\","
				+ " \"size\": {\"@units\": \"B\", \"$\": 12.5}, \"ok\": true, \"none\": null}";
		String xml = XmlWriter.toXml(new XmlInput(json), "data");
		XmlElement e = new XmlDoc().parse(xml);
		assertEquals("5", e.value("@id"));
		assertEquals("a<b", e.value("name"));
		assertEquals(java.util.Arrays.asList("x", "y"), e.values("tags"));
		assertTrue(e.exists("empty"));
		assertEquals("B", e.value("size/@units"));
		assertEquals(12.5, e.getDouble("size", 0), 0.0);
		assertTrue(e.booleanValue("ok"));
		assertEquals("null", e.value("none"));
	}

	@Test
	void malformedJsonIsRejected() {
		assertThrows(JSONException.class, () -> new XmlInput("{\"a\": }"));
		assertThrows(JSONException.class, () -> new XmlInput("[1]"));
	}

	@Test
	void objectWithOnlyAttributesIsClosed() throws Exception {
		XmlElement e = new XmlDoc().parse(XmlWriter.toXml(new XmlInput("{\"size\": {\"@units\": \"B\"}, \"e\": {}}"), "data"));
		assertEquals("B", e.value("size/@units"));
		assertTrue(e.exists("e"));
	}
}
