package archive;

import arc.exception.TransientFailure;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.IOException;

/**
 * Interface for receiving callbacks from a construct operation.
 */
public interface ConstructCallback
{

	/**
	 * Receives a construct with its namespace, metadata and content.
	 */
	public boolean visit(Construct cfg, String namespace, EntryProperties meta, ArchiveSource data)
	    throws TransientFailure, ExInvalidPathSyntax, ExNoRootNode, ExSyntaxError, ExInvalid, IOException;

}
