/*
 * Implements xdisplay: parses one XML string and prints it through XmlPrinter to standard output,
 * returning null instead of a value. Unlike the other XML commands here, it pushes no context and
 * tags no parse errors.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

/*
 * XDisplayCommand - A shell command for formatting and displaying
 * an XML document.
 *
 */
public final class XDisplayCommand implements Command
{
    /** 
     * Prints usage information.
     *
     */
    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("xdisplay: ");
        err.println ("\tsynopsis:");
        err.println ("\t\tFormats and displays an XML document."); 
        err.println ();
        err.println ("\tusage:");
        err.println ("\t\txdisplay <doc>");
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
            if (args.length != 1) {
                throw new Exception ("missing document argument");
            }

            String indoc = args [0];

            XmlDoc doc = new XmlDoc ();
            doc.parse (new StringReader (indoc));

            // Output goes to System.out, not to the err stream passed in.
            XmlPrinter printer = new XmlPrinter (System.out);
            printer.print (doc.document);

            // The formatted text is only printed, so the command yields no result string.
            return null;
        } catch (Throwable t) {
            // Any failure escapes unwrapped.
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
