/*
 * Implements xnew: builds a document whose root is 'result'. When arguments are given, they are
 * parsed from the first one onward as shell-syntax element descriptions into an XmlElement tree,
 * which is appended under that root. No arguments gives an empty 'result' document.
 */
package archive;

import arc.shell.Shell;
import arc.shell.ShellSyntax;

import java.io.PrintStream;
import java.util.List;

/*
 * XNewCommand - A shell command for generating XML documents.
 *
 */
public final class XNewCommand implements Command
{
    /** 
     * Prints usage information.
     *
     */
    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("Creates an XML document. E.g. " +
                     "'xnew [:element -attribute aa value < :element value >]' " +
                     "creates a new document. 'xnew' takes an optional XML " +
                     "document specified using \"shell\" syntax.");
    }


    /** 
     * Executes the command.
     *
     */
    @Override
    public final String execute (Shell sh, String name, 
            String args [], PrintStream err)
    {
        XmlBuilder builder = new XmlBuilder ();
        builder.begin ("result", ((String[]) null));

        if (args != null && args.length > 0) {
            /* Convert the shell syntax into an element tree. */
            XmlElement doc = null;
            // Starts parsing at index 0, so every argument belongs to the element description.
            List items = ShellSyntax.parseElementsFrom (args, 0, null);
            if (items != null) {
                // Parsed items are attached to their own 'result' element before that element goes
                // into the builder.
                doc = new XmlElement ("result");
                ShellSyntax.addElements (doc, items);
            }
            builder.append (doc, false);
        }

        return builder.getResult ();
    }
}
