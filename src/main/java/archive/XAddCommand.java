/*
 * Implements xadd: parses two XML strings, attaches the second document's root element as a child
 * of either the first document's root or the node found at an optional path, and returns the first
 * document as text. A context frame naming the function is pushed before work starts and popped in
 * a finally block. Any error is wrapped with that context's description, when one exists, before
 * being rethrown unchecked.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;
import java.io.StringReader;

/*
 * XAddCommand - A shell command for adding the contents
 * of one XML document to another.
 *
 */
public final class XAddCommand implements Command
{
    /** 
     * Prints usage information.
     *
     */
    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("Combines (adds) the output of two XML documents. E.g. " +
                "'xadd <doc 1> <doc 2> [<path>]'. If the path is specified, " +
                "then doc 2 is added at the given path (the path is created " +
                "if necessary).");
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
            CommandContext.push ("function", "xadd");
            try {
                // Accepts two documents plus an optional path, so only two or three arguments
                // pass.
                if (args == null || args.length < 2 || args.length > 3) {
                    throw new Exception ("Invalid number of arguments. Expected xadd <doc 1> <doc 2> [<path>]");
                }

                String indoc1 = args [0];
                String indoc2 = args [1];
                String epath = null;
                if (args.length == 3) {
                    epath = args [2];
                }

                XmlDoc doc1 = new XmlDoc ();
                try {
                    doc1.parse (new StringReader (indoc1));
                } catch (ExParseError e) {
                    // Tags the parse error with the command name and the failing text, so the
                    // caller can tell which of the two inputs was malformed.
                    e.context = "xadd";
                    e.input = indoc1;
                    throw e;
                }
                
                XmlDoc doc2 = new XmlDoc ();
                try {
                    doc2.parse (new StringReader (indoc2));
                } catch (ExParseError e) {
                    e.context = "xadd";
                    e.input = indoc2;
                    throw e;
                }

                /* Add the second document to the first and return it. */
                XmlElement base = null;
                if (epath == null) {
                    base = doc1.document;
                } else {
                    // Per the usage text a missing path is created here; a null result still ends
                    // the command with an error.
                    base =  doc1.document.selectNode (epath, true);
                    if (base == null) {
                        throw new Exception ("Cannot find base XML node for path '" + epath + "'");
                    }
                }

                base.addChild (doc2.document);
                return doc1.toString ();
            } catch (Throwable t) {
                String descr;
                // Wraps the failure in an exception carrying the context description as message
                // and the original throwable as cause.
                if ((descr = CommandContext.describe ()) != null) {
                    throw new Exception (descr, t);
                }
                throw t;
            } finally {
                // Popping in finally keeps the context stack balanced whether the command returns
                // or throws.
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
