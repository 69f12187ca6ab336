/*
 * A single-method callback that computes a result from a server connection and may throw the
 * checked XML, file-matching, I/O and interruption exceptions listed.
 */
package archive;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.IOException;

public interface Resolver {
    Object resolve(AbstractServerConnection connection) throws ConstructMetadataException, ExTerminated, ExInvalidPathSyntax, ExNoRootNode, ExSyntaxError, ExInvalid, IOException, InterruptedException;
}
