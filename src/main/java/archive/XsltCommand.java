package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/*
 * XsltCommand - A shell command for transforming an XML
 * document with an XSLT stylesheet.
 *
 */
public final class XsltCommand implements Command
{
    /** The XSLT processor (Saxon). */
    private static final String FACTORY = "net.sf.saxon.TransformerFactoryImpl";

    @Override
    public final void printUsage (PrintStream err)
    {
        err.println ("Transforms an XML document with an XSLT stylesheet and returns the result. " +
                "Parameters are passed to the stylesheet as -name=value. " +
                "E.g. 'xslt ?-name=value ...? <stylesheet> <doc>'");
    }

    @Override
    public final String execute (Shell sh, String name,
            String args [], PrintStream err)
    {
        try {
            if (args == null || args.length < 2) {
                throw new Exception ("Invalid number of arguments. Expected xslt ?-name=value ...? <stylesheet> <doc>");
            }
            String xsl = args [args.length - 2];
            String indoc = args [args.length - 1];

            TransformerFactory factory = TransformerFactory.newInstance (FACTORY, XsltCommand.class.getClassLoader ());
            Transformer transformer;
            try {
                transformer = factory.newTransformer (new StreamSource (new StringReader (xsl)));
            } catch (TransformerConfigurationException e) {
                XmlDoc.ExXslParseError x = new XmlDoc.ExXslParseError ();
                x.context = "xslt";
                x.input = e.getMessageAndLocation ();
                x.initCause (e);
                throw x;
            }
            for (int i = 0; i < args.length - 2; i++) {
                String p = args [i];
                int eq = p.indexOf ('=');
                if (!p.startsWith ("-") || eq < 2) {
                    throw new Exception ("Invalid parameter '" + p + "'. Expected xslt ?-name=value ...? <stylesheet> <doc>");
                }
                transformer.setParameter (p.substring (1, eq), p.substring (eq + 1));
            }
            StringWriter out = new StringWriter ();
            transformer.transform (new StreamSource (new StringReader (indoc)), new StreamResult (out));
            return out.toString ();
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
