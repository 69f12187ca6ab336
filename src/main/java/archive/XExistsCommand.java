/*
 * Implements xexists: parses the document in the second argument and reports whether the path in
 * the first argument finds at least one node, as the text "1" or "0". Parse errors carry the
 * command name and input, and failures are wrapped with the context description when one exists.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;
import java.io.StringReader;

/*
 * XExistsCommand - A shell command for determining if a path exists
 * within an XML document.
 *
 */
public final class XExistsCommand implements Command
{
    /** 
     * Prints usage information.
     *
     */
    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("Returns true if the given path exists and false if not.");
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
            CommandContext.push ("function", "xexists");
            try {
                // Exactly two arguments are needed: the path, then the document.
                if (args == null || args.length != 2) {
                    throw new Exception ("Invalid number of arguments. Expected xexists <path> <doc>");
                }

                String epath = args [0];
                String indoc = args [1];

                XmlDoc doc = new XmlDoc ();
                try {
                    doc.parse (new StringReader (indoc));
                } catch (ExParseError e) {
                    e.context = "xexists";
                    e.input = indoc;
                    throw e;
                }
                
                // Only the first match is sought, so a non-null result is enough to answer "1";
                // null answers "0".
                boolean exists = (doc.document.findFirst (epath) != null);
                return (exists) ? "1" : "0";
            } catch (Throwable t) {
                String descr;
                if ((descr = CommandContext.describe ()) != null) {
                    // Keeps the original failure as the cause of the described exception.
                    throw new Exception (descr, t);
                }
                throw t;
            } finally {
                // Balances the push made on entry.
                CommandContext.pop ();
            }
        } catch (Throwable t) {
            // Rethrows without wrapping or declaring.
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
