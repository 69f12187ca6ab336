/*
 * Implements xread: opens the file named by the single argument, decodes it as UTF-8, parses it as
 * XML, and returns the parsed document as text again rather than the raw file text.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.Charset;

/*
 * XReadCommand - A shell command for reading XML
 * documents. 
 *
 */
public final class XReadCommand implements Command
{
    /** 
     * Prints usage information.
     *
     */
    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("Reads XML data from a specified file" +
                " in UTF-8 encoding, and return the result. E.g. " +
                "set r [xread < file>]");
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
            if (args == null || args.length != 1) {
                throw new Exception ("Invalid number of arguments. Expected 'xread < file path>'");
            }
            String path = args [0];

            File file = new File (path);
            // Throws FileNotFoundException when the path cannot be opened; the stream is created
            // before the try, so the finally block only runs once a stream exists.
            FileInputStream in = new FileInputStream (file);
            try {
                XmlDoc doc = new XmlDoc ();
                doc.parse (new InputStreamReader (in, Charset.forName ("UTF-8")));
                return doc.toString ();
            } finally {
                // Closes the file whether parsing succeeds or throws.
                in.close ();
            }
        } catch (Throwable t) {
            // Any I/O or parse failure escapes unwrapped.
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
