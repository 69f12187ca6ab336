/*
 * Runs a given Resolver and returns its result, passing on the same checked exceptions that
 * Resolver declares.
 */
package archive;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.IOException;

public interface ResolverChain {

    Object execute(Resolver resolver) throws ConstructMetadataException, ExTerminated, ExInvalidPathSyntax, ExNoRootNode, ExSyntaxError, ExInvalid, IOException, InterruptedException;
}
