/*
 * Declares one no-argument operation whose run may fail with transient, XML path, XPath syntax,
 * XPath or I/O errors.
 */
package archive;

import arc.exception.TransientFailure;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

public interface Action {


	public void run()
		throws TransientFailure, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError,
		XPath.ExInvalid, IOException;

}
