/*
 * Contract for commands that can print their own usage text, which may involve XML and XPath
 * evaluation and so declares those errors.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.PrintStream;

public abstract interface HelpableCommand {
    public abstract void printUsage(PrintStream out)
            throws XmlDoc.ExInvalidPathSyntax,
            ExSyntaxError,
            XPath.ExInvalid;
}
