package arc.xml;

import static org.junit.jupiter.api.Assertions.*;

import archive.XmlElement;
import archive.XmlPrinter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class XmlPrinterTest {

	@Test
	void printsChildrenInShellSyntax() throws Exception {
		XmlElement doc = new XmlDoc().parse("<result><asset id=\"3\" v=\"1\"><name>x y</name></asset><n>2</n></result>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XmlPrinter(out).print(doc);
		assertEquals("    :asset -id \"3\" -v \"1\"\n        :name \"x y\"\n    :n \"2\"\n",
				out.toString(StandardCharsets.UTF_8));
	}

	@Test
	void wrapsChildrenWhenAsked() throws Exception {
		XmlElement doc = new XmlDoc().parse("<r><a><b>1</b></a></r>");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlPrinter p = new XmlPrinter(out);
		p.openWrapper = "<";
		p.closeWrapper = ">";
		p.lineSuffix = " \\";
		p.print(doc);
		assertEquals("    :a \\\n    < \\\n        :b \"1\" \\\n    > \\\n", out.toString(StandardCharsets.UTF_8));
	}
}
