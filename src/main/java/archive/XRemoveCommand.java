package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;

/*
 * XRemoveCommand - A shell command for removing the elements
 * or attributes selected by a path from an XML document.
 *
 */
public final class XRemoveCommand implements Command
{
    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("Removes the elements or attributes selected by an XML path and returns the " +
                "resulting document. E.g. 'xremove <xpath> <doc>'");
    }

    @Override
    public final String execute (Shell sh, String name,
            String args [], PrintStream err)
    {
        try {
            if (args == null || args.length != 2) {
                throw new Exception ("Invalid number of arguments. Expected xremove <path> <doc>");
            }
            XmlDoc doc = XSetCommand.parse ("xremove", args [1]);
            doc.document.remove (args [0]);
            return doc.document.toString ();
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
