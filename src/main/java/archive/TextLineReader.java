/*
 * Turns the first lines of a text file into XML under a configurable root, with one Line element
 * per non-empty line whose nb attribute holds its 1-based number. Null is returned when every line
 * read was empty.
 */
package archive;

import arc.xml.XmlDocMaker;

import java.io.File;

public final class TextLineReader implements MetadataConverter {

	private String rootName;
	private long maxLines;

	public TextLineReader(String name, long max) {
		this.rootName = name;
		// Limits below one are raised to one.
		this.maxLines = (max < 1) ? 1 : max;
	}

	@Override
	public final XmlElement convert(File file) throws java.io.IOException {

		XmlElement result = null;
		if (file.isFile() && file.exists()) {
			XmlDocMaker maker = new XmlDocMaker((StringUtils.isEmpty(this.rootName))?"TextFile":this.rootName);
			MessageBuilder builder = new MessageBuilder(maker);
			java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(file));
			try {
				long lines = 0;
				boolean notEmpty = false;
				String line = null;
				// Blank lines count toward the limit: with a limit of 3 and the lines a, blank, b,
				// c, elements are built for nb 1 and 3.
				while((line = reader.readLine()) != null && lines < this.maxLines) {
					++lines;
                    if (StringUtils.isEmpty(line) == false) {
                    	notEmpty = true;
                    	builder.addElement("Line", new String[]{"nb", String.valueOf(lines)}, line);
                    }
				}
				if (notEmpty) {
					result = maker.getRoot().build();
				}
			}finally {
				reader.close();
			}
		}
		return result;
	}
}
