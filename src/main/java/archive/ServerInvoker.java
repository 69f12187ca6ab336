/*
 * Binds one connection so that any Resolver can be run against it. execute passes the stored
 * connection to the resolver and returns its result unchanged. Checked exceptions from the
 * resolver propagate to the caller.
 */
package archive;

import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

public final class ServerInvoker implements ResolverChain {

    private final AbstractServerConnection server;

    public ServerInvoker(AbstractServerConnection server) {
        this.server = server;
    }

    @Override
    public final Object execute(Resolver pil) throws ConstructMetadataException,
            ExTerminated, XmlDoc.ExInvalidPathSyntax, XmlDocMaker.ExNoRootNode, ExSyntaxError,
            XPath.ExInvalid, IOException, InterruptedException {
        return pil.resolve(server);
    }

}
