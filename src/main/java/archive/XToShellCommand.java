package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.util.List;

/*
 * XToShellCommand - A shell command for converting an XML
 * document to shell syntax, the inverse of xnew.
 *
 */
public final class XToShellCommand implements Command
{
    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("Converts the elements of an XML document to shell syntax " +
                "(':name -attribute \"value\" < children > \"value\"'), the inverse of xnew. " +
                "E.g. 'xtoshell <doc>'");
    }

    @Override
    public final String execute (Shell sh, String name,
            String args [], PrintStream err)
    {
        try {
            if (args == null || args.length != 1) {
                throw new Exception ("Invalid number of arguments. Expected xtoshell <doc>");
            }
            XmlDoc doc = XSetCommand.parse ("xtoshell", args [0]);
            // As with xnew, the root element stands for the document: its children are converted.
            StringBuilder sb = new StringBuilder ();
            append (sb, doc.document.children);
            return sb.toString ();
        } catch (Throwable t) {
            throw sneakyThrow (t);
        }
    }

    /**
     * Children come before the value, because a quoted value ends an element.
     */
    private static void append (StringBuilder sb, List elements)
    {
        if (elements == null) {
            return;
        }
        for (Object o : elements) {
            XmlElement e = (XmlElement) o;
            if (sb.length () > 0 && sb.charAt (sb.length () - 1) != ' ') {
                sb.append (' ');
            }
            sb.append (':').append (e.name);
            if (e.attributes != null) {
                for (Object a : e.attributes) {
                    XmlAttribute attr = (XmlAttribute) a;
                    sb.append (" -").append (attr.qualifiedName).append (' ');
                    quote (sb, attr.getValue ());
                }
            }
            if (e.children != null && !e.children.isEmpty ()) {
                sb.append (" < ");
                append (sb, e.children);
                sb.append (" >");
            }
            String text = e.getText (null);
            if (text != null) {
                sb.append (' ');
                quote (sb, text);
            }
        }
    }

    private static void quote (StringBuilder sb, String value)
    {
        sb.append ('"');
        if (value != null) {
            for (int i = 0; i < value.length (); i++) {
                char c = value.charAt (i);
                if (c == '"' || c == '\\') {
                    sb.append ('\\');
                }
                sb.append (c);
            }
        }
        sb.append ('"');
    }

    /* Rethrows a checked exception without declaring it. */
    @SuppressWarnings ("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable t) throws T
    {
        throw (T) t;
    }
}
