/*
 * Implements xcat. It sends an asset.get request for one id and captures the returned content in
 * memory. It then parses that content as XML and prints it.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

public final class XcatCommand implements Command {

    private ServiceCallFactory session;

    public XcatCommand(ServiceCallFactory mfSession) {
        this.session = mfSession;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("xcat: ");
        out.println("\tsynopsis:");
        out.println("\t\tDisplays the content of an (XML) asset using shell formatting.");
        out.println();
        out.println("\tusage:");
        out.println("\t\txcat <id>");
        out.println();
        out.println("\targuments:");
        out.println("\t\t-id  The identifier of an asset.");
    }


    @Override
    public final String execute(Shell shell, String name, String[] argv, PrintStream out) {
        try {
            // Exactly one positional argument, the asset id, is required; this exception is
            // rethrown unchecked by the catch below.
            if (argv.length != 1) {
                throw new Exception("Invalid usage: expected 'cat <id>'");
            }

            // The builder is taken from a pool and is handed back in the finally block, even when
            // the call or the parsing fails.
            XmlBuilder builder = RequestPool.acquire();
            try {
                builder.add("id", null, argv[0]);

                CaptureStream p = new CaptureStream(1024);
                // AssetContentSink copies the asset content into p, which is then read back as
                // text for parsing.
                session.execute(null, "asset.get", builder.document(), (ServiceInput) null, new AssetContentSink(p), null);

                XmlDoc doc = new XmlDoc();
                doc.parse(new StringReader(p.getText()));

                XmlPrinter print = new XmlPrinter(out);
                print.print(doc.document);
            } finally {
                RequestPool.release(builder);
            }
            return null;
        } catch (Throwable t) {
            // Any throwable, checked or not, leaves through sneakyThrow, so execute needs no
            // throws clause.
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
