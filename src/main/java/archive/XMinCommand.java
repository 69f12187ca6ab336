/*
 * Implements xmin: parses the document in the second argument, gathers the string values selected
 * by the path in the first argument, and returns the smallest by String.compareTo. If selectValues
 * returns null, the answer is the text "undefined". Errors follow the shared pattern: parse errors
 * are tagged with command and input, and failures are wrapped with the context description when
 * present.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.XmlDoc.ExParseError;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collection;

/*
 * XMinCommand - A shell command for getting the minimum value
 * from an XML document.
 *
 */
public final class XMinCommand implements Command
{
    /** 
     * Prints usage information.
     *
     */
    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("Returns the minimum value given an XML path. E.g. " + 
                "'xmin <xpath> <doc>'. Returns 'undefined' if no matching values found.");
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
            CommandContext.push ("function", "xmin");
            try {
                if (args == null || args.length != 2) {
                    // Takes exactly the path, then the document.
                    throw new Exception ("Invalid number of arguments. Expected xmin <path> <doc>");
                }

                String epath = args [0];
                String indoc = args [1];

                XmlDoc doc = new XmlDoc ();
                try {
                    doc.parse (new StringReader (indoc));
                } catch (ExParseError e) {
                    e.context = "xmin";
                    e.input = indoc;
                    throw e;
                }
        
                String min = null;
                // The values are strings, so ordering is by character code rather than by number.
                Collection<String> values = doc.document.selectValues (epath);
                if (values == null) {
                    return "undefined";
                }

                // Seeds min with the first value and replaces it only on a strictly smaller one,
                // so ties keep the earlier value; from "10" and "9" the result is "10", because
                // '1' sorts before '9'.
                for (String value : values) {
                    if (min == null) {
                        min = value;
                    } else if (value.compareTo (min) < 0) {
                        min = value;
                    }
                }
                return min;
            } catch (Throwable t) {
                String descr;
                if ((descr = CommandContext.describe ()) != null) {
                    throw new Exception (descr, t);
                }
                throw t;
            } finally {
                // Pops the pushed frame on every exit.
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
