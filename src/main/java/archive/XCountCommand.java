/*
 * Implements xcount: parses the XML string given as the second argument, counts the nodes the
 * first argument's path selects, and returns the count as decimal text, for example 3 becomes "3".
 * Parse errors are tagged with the command name, other failures are wrapped with the pushed
 * context description when available, and all are rethrown unchecked.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;
import java.io.StringReader;

/*
 * XCountCommand - A shell command for getting the number of  
 * elements from an XML document.
 *
 */
public final class XCountCommand implements Command
{
    /** 
     * Prints usage information.
     *
     */
    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("Counts the number of elements given an XML path. E.g. " +
                "'xcount <xpath> <doc>'");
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
            CommandContext.push ("function", "xcount");
            try {
                // The path comes first and the document second; any other number of arguments is
                // rejected.
                if (args == null || args.length != 2) {
                    throw new Exception ("Invalid number of arguments. Expected xcount <path> <doc>");
                }

                String epath = args [0];
                String indoc = args [1];

                XmlDoc doc = new XmlDoc ();
                try {
                    doc.parse (new StringReader (indoc));
                } catch (ExParseError e) {
                    // Records the command and the offending text on the parse error before it
                    // propagates.
                    e.context = "xcount";
                    e.input = indoc;
                    throw e;
                }

                int count = doc.document.count (epath);
                return String.valueOf (count);
            } catch (Throwable t) {
                String descr;
                if ((descr = CommandContext.describe ()) != null) {
                    throw new Exception (descr, t);
                }
                throw t;
            } finally {
                // Removes the frame pushed at entry on every exit path.
                CommandContext.pop ();
            }
        } catch (Throwable t) {
            // Lets checked exceptions escape execute, which declares none.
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
