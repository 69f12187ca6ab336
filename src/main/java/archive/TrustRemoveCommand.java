package archive;

import arc.shell.Shell;

import java.io.PrintStream;
import java.security.cert.X509Certificate;

/**
 * Removes locally installed, trusted server identities.
 * <p/>
 * <b>Command:</b> <code>trust-remove</code>
 * <p/>
 * <b>Arguments:</b>
 * <ul>
 * <li><code>&lt;id&gt;</code> - Required. The id of the certificate to be removed.</li>
 * </ul>
 *
 * @see TrustStoreManager
 */
public final class TrustRemoveCommand implements Command {

    private final TrustStoreManager store;

    public TrustRemoveCommand(TrustStoreManager s) {
        this.store = s;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("trust-remove: ");
        out.println("\tsynopsis:");
        out.println("\t\tRemoves a locally installed trusted certificate.");
        out.println();
        out.println("\targuments:");
        out.println("\t\t<id>\n\t\t\tThe id of the certificate to be removed.");

    }


    @Override
    public final String execute(Shell shell, String name, String[] argv, PrintStream out) {

        // At least one id is required, with no upper limit.
        OptionParser parser = new OptionParser(name, 1, Integer.MAX_VALUE);
        ParsedArgs a = parser.parse(argv);

        String[] ids = a.args;
        // Each id is removed and saved on its own. If a later id fails, ids processed earlier stay
        // removed.
        for (String id : ids) {

            // The old certificate is captured before removal so it can be put back if the save
            // fails.
            X509Certificate old = store.getCertificate(id);
            store.keyStore.deleteEntry(id);

            // restore the certificate if the change cannot be saved
            try {
                store.keyStore.save();
            } catch (RuntimeException ex) {
                // Only a RuntimeException from save triggers the restore. The previous certificate
                // goes back under the same id, then the exception is rethrown.
                store.keyStore.setCertificate(id, old);
                throw ex;
            }
        }

        return null;

    }
}
