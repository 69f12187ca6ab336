/*
 * Wraps another construct and inverts only its scan result, so a file matches exactly when the
 * inner construct rejects it. Processing is passed to the inner construct unchanged.
 */
package archive;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

public final class NegatedConstruct extends Construct {

    private Construct inner;

    public NegatedConstruct(Construct construct) {
        super(null);
        this.inner = construct;
    }

    @Override
    public final boolean scan(FileSystemCompiler compiler, FileCursor cursor) throws java.io.IOException {
        // Only the boolean is inverted; exceptions from the inner scan still propagate.
        return !this.inner.scan(compiler, cursor);
    }

    @Override
    public final boolean process(FileSystemCompiler compiler, FileCursor cursor, ConstructCallback sink, boolean firstMatch, boolean logIssues) throws ConstructMetadata.ConstructMetadataException, arc.file.matching.FileSystemCompiler.ExTerminated , XmlDoc.ExInvalidPathSyntax , XmlDocMaker.ExNoRootNode , ExSyntaxError , XPath.ExInvalid , java.io.IOException, InterruptedException {
        return this.inner.process(compiler, cursor, sink, firstMatch, logIssues);
    }
}
