package archive;

import arc.network.secure.CertificateUtil;
import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

/**
 * Import locally installed, server identities.
 * <p/>
 * <b>Command:</b> <code>trust-import</code>
 * <p/>
 * <b>Arguments:</b>
 * <ul>
 * <li><code>-validate &lt;validate&gt;</code> - Optional. Whether to check that the current date is within the specified dates of use for the certificate. Defaults to <code>true</code>.</li>
 * <li><code>-replacement &lt;replacement&gt;</code> - Optional. Whether this is a replacement certificate or a new one. Defaults to <code>false</code>.</li>
 * <li><code>&lt;file&gt;</code> - Required. The absolute path to a file that contains one or more DER-encoded certificates (either binary or base 64 encoded).</li>
 * </ul>
 *
 * @see TrustStoreManager
 */
public final class TrustImportCommand implements Command {

    private final TrustStoreManager store;

    public TrustImportCommand(TrustStoreManager s) {
        this.store = s;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("trust-import: ");
        out.println("\tsynopsis:");
        out.println("\t\tImports trusted certificates and adds them locally.");
        out.println();
        out.println("\targuments:");
        out.println("\t\t-validate [true|false]\n\t\t\t[optional] Check that the current date is within the specified dates of use for the certificate. Defaults to true");
        out.println("\t\t-replacement [true|false]\n\t\t\t[optional] Whether this is a replacement identity. Defaults to false");
        out.println("\t\t<cert>\n\t\t\tAbsolute path for the file containing the certificate(s). They must be DER encoded - either binary or base 64 encoded.");
    }


    @Override
    public final String execute(Shell shell, String name, String[] argv, PrintStream out) throws IOException, NoSuchAlgorithmException, CertificateEncodingException {

        // The command takes exactly one positional argument, the certificate file, and only the
        // named options validate and replacement.
        OptionParser parser = new OptionParser(name, 1, 1, Arrays.asList("validate", "replacement"));
        ParsedArgs a = parser.parse(argv);

        File file = a.getFile(0);
        // Validation is on unless it is switched off explicitly. Replacement is off unless it is
        // switched on.
        boolean validate = a.getBoolean("validate", true);
        boolean replacement = a.getBoolean("replacement", false);


        XmlDocMaker doc = new XmlDocMaker("root");
        MessageBuilder builder = new MessageBuilder(doc);


        // load certificates
        CycleContext p = new CycleContext(file);
        // The whole file is read into memory before conversion. One file may yield several
        // certificates, so the result is an array.
        X509Certificate[] certificates = CertificateUtil.toX509Certificates(Utils.readBytes(p));

        Collection entries;
        // The replacement flag chooses updateCertificates over addCertificates. Both calls receive
        // the validate flag and return the entries that were touched.
        if (replacement) {
            entries = store.updateCertificates(certificates, validate);
        } else {
            entries = store.addCertificates(certificates, validate);
        }

        // Only the entries returned by the store are described, not the whole store.
        Utils.describeEntries(builder, entries);

        XmlPrinter print = new XmlPrinter(out);
        print.print(doc.getRoot());

        return null;
    }
}
