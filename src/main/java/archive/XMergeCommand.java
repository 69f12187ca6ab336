/*
 * Implements xmerge: the first argument is parsed into the target document, then each later
 * argument is parsed and merged into the target's root in argument order, and the target is
 * returned as text. With 'a b c', b is merged into a and then c into the result. Any parse error
 * names the specific input that failed, and all failures pass through the same context wrapping as
 * the other XML commands.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;
import java.io.StringReader;

/*
 * XMergeCommand - A shell command for merging the contents
 * of two or more XML documents.
 *
 */
public final class XMergeCommand implements Command
{
    /** 
     * Prints usage information.
     *
     */
    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("Combines (merges) the output of two or more XML documents. " +
                "E.g. 'xmerge <doc 1> <doc 2> [..<doc N>]'");
    }


    /** 
     * Executes the command.
     *
     */
    @Override
    public final String execute (Shell sh, String name, 
            String args [], PrintStream err)
    {
        try {
            CommandContext.push ("function", "xmerge");
            try {
                // At least two documents are required; there is no upper limit.
                if (args == null || args.length < 2) {
                    throw new Exception ("Invalid number of arguments. Expected xmerge <doc 1> <doc 2> [..<doc N>]");
                }

                // arg starts at 0; the post-increment reads the first document and leaves arg at 1
                // for the loop.
                int arg = 0;
                String indoc1 = args [arg++];

                XmlDoc target = new XmlDoc ();
                try {
                    target.parse (new StringReader (indoc1));
                } catch (ExParseError e) {
                    e.context = "xmerge";
                    e.input = indoc1;
                    throw e;
                }
                
                for (;arg < args.length; arg++) {
                    String indoc = args [arg];
                    XmlDoc doc = new XmlDoc ();

                    try {
                        doc.parse (new StringReader (indoc));
                    } catch (ExParseError e) {
                        // Stops at the first malformed input, so documents after it are never
                        // parsed or merged.
                        e.context = "xmerge";
                        e.input = indoc;
                        throw e;
                    }
                    target.document.merge (doc.document);
                }
                
                // Turns the target into text only after all merges are done.
                return target.toString ();
            } catch (Throwable t) {
                String descr;
                if ((descr = CommandContext.describe ()) != null) {
                    throw new Exception (descr, t);
                }
                throw t;
            } finally {
                CommandContext.pop ();
            }
        } catch (Throwable t) {
            throw sneakyThrow (t);
        }
    }

    /* Rethrows a checked exception without declaring it. */
    @SuppressWarnings ("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable t) throws T
    {
        throw (T) t;
    }
}
