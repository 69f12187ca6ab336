/*
 * Implements the trust-describe shell command. It takes any number of certificate ids and gathers
 * the matching trust store entries, or every entry when no ids are given. It then describes those
 * entries into an XML document and prints that document to the output stream.
 */
package archive;

import arc.network.secure.ExTrustNotFound;
import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Describes locally installed, trusted server identities.
 * <p/>
 * <b>Command:</b> <code>trust-describe</code>
 * <p/>
 * <b>Arguments:</b>
 * <ul>
 * <li><code>&lt;id&gt;</code> - Optional. Identifies the certificate(s) to be described. Defaults to all trusted certificates.</li>
 * </ul>
 *
 * @see TrustStoreManager
 */
public final class TrustDescribeCommand implements Command {

    private final TrustStoreManager store;

    public TrustDescribeCommand(TrustStoreManager store2) {
        this.store = store2;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("trust-describe: ");
        out.println("\tsynopsis:");
        out.println("\t\tDescribes locally installed trusted certificates. This will only describe certificates that are trusted by the Aterm client.");
        out.println();
        out.println("\targuments:");
        out.println("\t\t<id>\n\t\t\t[optional] The id(s) of one or more trusted certificates to be described. All certificates are described if not specified");
    }


    @Override
    public final String execute(Shell shell, String name, String[] argv, PrintStream out) throws NoSuchAlgorithmException, CertificateEncodingException {

        // Zero up to any number of positional arguments are accepted, so an empty argv is valid
        // and means describe everything.
        OptionParser parser = new OptionParser(name, 0, Integer.MAX_VALUE);
        ParsedArgs a = parser.parse(argv);

        String[] ids = a.args;

        XmlDocMaker doc = new XmlDocMaker("root");
        MessageBuilder builder = new MessageBuilder(doc);

        Collection entries2;
        // A null ids array and an empty one both fall back to every entry in the store.
        if (ids == null || ids.length == 0) {
            entries2 = store.getEntries();
        } else {
            // verify that all ids exist
            List entries = new ArrayList();
            // Every id is looked up before anything is printed. A single unknown id throws
            // ExTrustNotFound, and then nothing is output, not even for the ids that were found.
            for (String id : ids) {
                X509Certificate certificate = store.keyStore.getCertificate(id);
                if (certificate == null) {
                    throw new ExTrustNotFound(id);
                } else {
                    // Entries are built straight from the key store certificates, in the order the
                    // ids were given.
                    Object entry = TrustStoreManager.createEntry(id, certificate);
                    entries.add(entry);
                }
            }

            entries2 = entries;
        }


        Utils.describeEntries(builder, entries2);

        XmlPrinter print = new XmlPrinter(out);
        print.print(doc.getRoot());

        // Returns null; all output goes to the print stream.
        return null;
    }
}
