/*
 * Defines the shell command contract, extending the usage-printing contract so each command can
 * also describe itself. The execute signature declares every checked exception an implementation
 * may raise, so the shell calling it must handle all of them. They cover metadata construction,
 * file-system compilation, server calls, XML and XPath handling, I/O, interruption, hashing
 * algorithms and certificate encoding.
 */
package archive;

import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import arc.mf.client.ServerClient;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;

/**
 * Shell command contract: receives the shell, the command name, the split arguments and an
 * output stream, and returns the command result.
 */
public abstract interface Command
        extends HelpableCommand {
    /**
     * The second parameter carries the command name; implementations in this package return their
     * value as the result string.
     */
    public abstract String execute(Shell shell, String name, String[] args, PrintStream out)
            throws ConstructMetadata.ConstructMetadataException,
            FileSystemCompiler.ExTerminated,
            ServerClient.ExServer,
            XmlDoc.ExInvalidPathSyntax,
            XmlDocMaker.ExNoRootNode,
            ExSyntaxError,
            XPath.ExInvalid,
            IOException,
            InterruptedException,
            NoSuchAlgorithmException,
            CertificateEncodingException;
}
