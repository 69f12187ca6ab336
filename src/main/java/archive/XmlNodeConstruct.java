/*
 * Accepts a file when it parses as XML and holds a child at the configured path. A parse or lookup
 * failure counts as no match.
 */
package archive;

import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;

import java.io.File;
import java.io.InputStreamReader;

public final class XmlNodeConstruct extends Construct {

	private String nodePath = null;

	public XmlNodeConstruct(String file, String path) {
		super(null);
		this.nodePath = path;
	}
	
	@Override
	public final boolean scan(FileSystemCompiler compiler, FileCursor cursor) throws java.io.IOException {
		boolean result = false;
		File file = cursor.getFile(0);
		//read in the xml document if there is any
		java.io.FileInputStream stream = new java.io.FileInputStream(file);
		try {
			XmlDoc document = new XmlDoc();
			XmlElement documentRoot = document.parse(new InputStreamReader(stream, "UTF-8"));
			if (documentRoot != null) {
				XmlElement node = documentRoot.findChild(this.nodePath, false);
				if (node != null) {
					result = true;
				}
			}
		}catch(Throwable e) {
		}finally {
			stream.close();
		}
		return result;
	}
}
