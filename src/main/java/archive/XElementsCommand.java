/*
 * Implements xelements: parses the document in the second argument, collects every node the first
 * argument's path selects, and appends them in the collection's order under a fresh 'result' root.
 * A null collection leaves the root empty, so the caller still gets a document. Context push and
 * pop, parse error tagging and wrapping of failures follow the same pattern as the other XML
 * commands here.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collection;

/*
 * XElementsCommand - A shell command for getting multiple elements from an XML document.
 *
 */
public final class XElementsCommand implements Command
{
    /** 
     * Prints usage information.
     *
     */
    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("Retrieves the elements given by the XML path. E.g. " +
                "'xelements <xpath> <doc>. " +
                "The results will be placed within a valid XML document.");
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
            CommandContext.push ("function", "xelements");
            try {
                if (args == null || args.length != 2) {
                    throw new Exception ("Invalid number of arguments. Expected xelements <path> <doc>");
                }

                String epath = args [0];
                String indoc = args [1];

                XmlDoc doc = new XmlDoc ();
                try {
                    doc.parse (new StringReader (indoc));
                } catch (ExParseError e) {
                    e.context = "xelements";
                    e.input = indoc;
                    throw e;
                }
                
                /* Build the result document. */
                XmlBuilder doc2 = new XmlBuilder ();
                // The null attribute array means the wrapper root carries no attributes.
                doc2.begin ("result", ((String[]) null));

                /* Retrieve the elements. */
                Collection<XmlElement> elements = doc.document.selectAll (epath);

                // A null collection is treated as no matches.
                if (elements != null) {
                    // For example, a path matching three nodes yields a 'result' root with those
                    // three as children, in order.
                    for (XmlElement element : elements) {
                        doc2.append (element);
                    }
                }
                // Must run before getResult so the wrapper is closed.
                doc2.end ();
                return doc2.getResult ();
            } catch (Throwable t) {
                String descr;
                if ((descr = CommandContext.describe ()) != null) {
                    throw new Exception (descr, t);
                }
                throw t;
            } finally {
                // Keeps context push and pop paired on every exit.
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
