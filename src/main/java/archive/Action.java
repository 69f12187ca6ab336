package archive;

import arc.exception.TransientFailure;
import arc.xml.XmlDoc$ExInvalidPathSyntax;
import arc.xml.XmlDocMaker$ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath$ExInvalid;

import java.io.IOException;

/**
 * A deferred unit of work whose run may raise any of the listed checked exceptions.
 */
public interface Action {


	public void run()
		throws TransientFailure, XmlDoc$ExInvalidPathSyntax, XmlDocMaker$ExNoRootNode, ExSyntaxError,
		XPath$ExInvalid, IOException;

}
