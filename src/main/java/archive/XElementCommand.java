/*
 * Implements xelement: parses the document in the second argument, selects the first node matching
 * the path in the first argument, and returns it wrapped in a new 'result' root built by
 * XmlBuilder. When nothing matches, the result root is returned empty, so a match and a miss both
 * give a document. Errors are tagged, wrapped with the context description when present, and
 * rethrown unchecked.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;
import java.io.StringReader;

/*
 * XElementCommand - A shell command for getting a single element from an XML document.
 *
 */
public final class XElementCommand implements Command
{
    /** 
     * Prints usage information.
     *
     */
    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("Retrieves the first matching XML element given an " +
                "XML path. E.g. 'xelement <xpath> <doc>'. " + 
                "Returns a valid XML document, which may or may not contain the element.");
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
            CommandContext.push ("function", "xelement");
            try {
                if (args == null || args.length != 2) {
                    throw new Exception ("Invalid number of arguments. Expected xvalue <path> <doc>");
                }

                String epath = args [0];
                String indoc = args [1];

                XmlDoc doc = new XmlDoc ();
                try {
                    doc.parse (new StringReader (indoc));
                } catch (ExParseError e) {
                    e.context = "xelement";
                    e.input = indoc;
                    throw e;
                }
                
                /* Build the result document. */
                XmlBuilder doc2 = new XmlBuilder ();
                // Opens the wrapper root with no attributes; end must close it before getResult is
                // read.
                doc2.begin ("result", ((String[]) null));

                /* Retrieve the element. */
                XmlElement element = doc.document.selectNode (epath, false);

                if (element != null) {
                    // Places the matched element under the wrapper root.
                    doc2.append (element);
                }
                // Closes the 'result' root so getResult returns a complete document.
                doc2.end ();
                return doc2.getResult ();
            } catch (Throwable t) {
                String descr;
                if ((descr = CommandContext.describe ()) != null) {
                    throw new Exception (descr, t);
                }
                throw t;
            } finally {
                // Pops the frame pushed at entry even when parsing or selection fails.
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
