package archive;

import arc.file.matching.ConstructMetadata$ConstructMetadataException;
import arc.file.matching.FileSystemCompiler$ExTerminated;
import arc.xml.XmlDoc$ExInvalidPathSyntax;
import arc.xml.XmlDocMaker$ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath$ExInvalid;

import java.io.IOException;

/**
 * Runs every resolver against the one connection given at construction; results and exceptions
 * pass through unchanged.
 */
public final class ServerInvoker implements ResolverChain {

    private final ServerConnection server;

    public ServerInvoker(ServerConnection server) {
        this.server = server;
    }

    @Override
    public final Object execute(Resolver pil) throws ConstructMetadata$ConstructMetadataException,
            FileSystemCompiler$ExTerminated, XmlDoc$ExInvalidPathSyntax, XmlDocMaker$ExNoRootNode, ExSyntaxError,
            XPath$ExInvalid, IOException, InterruptedException {
        return pil.execute(server);
    }

}
