/*
 * Prints the children of an XmlElement tree as indented text rather than XML, to a PrintStream
 * that is UTF-8 with autoflush when built from an OutputStream. Each element gets its own line:
 * elementPrefix plus the name, then each attribute as -name "value", then its quoted text.
 * Children recurse one indent deeper, optionally framed by wrapper lines, and the given root
 * itself is not printed.
 */
package archive;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class XmlPrinter {

	private PrintStream out;
	public String indentUnit = "    ";
	private String elementPrefix = ":";
	private String attributePrefix = "-";
	/** an optional open wrapper when the node has children */
	public String openWrapper = null;
	/** an optional close wrapper when the node has children */
	public String closeWrapper = null;
	/**
	 * lineSuffix is printed before each line break; when newlines is false, a single space
	 * replaces the break.
	 */
	public String lineSuffix = null;
	private Vector buffer = null;
	private String header = null;
	private boolean newlines = true;

	public XmlPrinter(OutputStream stream) {
		try {
			out = new PrintStream(stream, true, "UTF-8");
		} catch (Throwable t) {
		}
	}

	public XmlPrinter(PrintStream out) {
		this.out = out;
	}

	public final void print(XmlElement node) {
		if (node == null)
			return;
		// Starts at level 1, so the top children get one indentUnit, four spaces by default.
		printChildren(node.children, 1);
	}

	private void printChildren(List nodeList, int level) {
		if (nodeList == null)
			return;
		for (int n = 0; n < nodeList.size(); n++) {
			XmlElement node = (XmlElement) nodeList.get(n);
			indent(level);
			// write the node name
			out.print(elementPrefix + node.name);
			// write the attributes
			if (node.attributes != null) {
				for (XmlAttribute attribute : (ArrayList<XmlAttribute>) node.attributes) {
					out.print(" ");
					String value = attribute.valueFor(null);
					String valueToPrint = value;
					value.startsWith(attributePrefix);
					out.print(attributePrefix + attribute.qualifiedName + " " + "\"" + valueToPrint + "\"");
				}
			}
			if (node.getText(null) != null)
				out.print(" \"" + node.getText(null) + "\"");
			newLine();
			if (node.children != null) {
				// The wrapper lines sit at the parent's indent, one level above its children.
				if (openWrapper != null) {
					indent(level);
					out.print(openWrapper);
					newLine();
				}
				printChildren(node.children, level + 1);
				if (openWrapper != null) {
					indent(level);
					out.print(closeWrapper);
					newLine();
				}
			}
		}
	}

	/**
	 * Ends the output: flushes the stream.
	 */
	protected void finish() {
		out.flush();
	}

	protected void newLine() {
		if (newlines) {
			if (lineSuffix != null)
				out.print(lineSuffix);
			out.print("\n");
		} else
			out.print(" ");
	}

	private void indent(int level) {
		if (indentUnit != null) {
			for (int i = 0; i < level; i++) {
				out.print(indentUnit);
			}
		}
	}

}
