package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

/*
 * XSetCommand - A shell command for setting the value of the
 * element or attribute at a path in an XML document.
 *
 */
public final class XSetCommand implements Command
{
    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("Sets the value of the element or attribute at an XML path, creating it when " +
                "missing, and returns the resulting document. E.g. 'xset <xpath> <value> <doc>'");
    }

    @Override
    public final String execute (Shell sh, String name,
            String args [], PrintStream err)
    {
        try {
            if (args == null || args.length != 3) {
                throw new Exception ("Invalid number of arguments. Expected xset <path> <value> <doc>");
            }
            XmlDoc doc = parse ("xset", args [2]);
            doc.document.set (args [0], args [1]);
            return doc.document.toString ();
        } catch (Throwable t) {
            throw sneakyThrow (t);
        }
    }

    /* Parses a document argument; a parse error names the command and the input (also for xremove and xtoshell). */
    static XmlDoc parse (String command, String input) throws Exception
    {
        XmlDoc doc = new XmlDoc ();
        try {
            doc.parse (new StringReader (input));
        } catch (XmlDoc.ExParseError e) {
            e.context = command;
            e.input = input;
            throw e;
        }
        return doc;
    }

    /* Rethrows a checked exception without declaring it. */
    @SuppressWarnings ("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable t) throws T
    {
        throw (T) t;
    }
}
