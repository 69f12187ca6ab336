/*
 * Implements the trust-list command. It takes no arguments, lists every trust store entry into an
 * XML document and prints it.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.PrintStream;

/**
 * List locally installed, trusted server identities.
 * <p/>
 * <b>Command:</b> <code>trust-list</code>
 *
 * @see TrustStoreManager
 */
public final class TrustListCommand implements Command {

    private final TrustStoreManager store;

    public TrustListCommand(TrustStoreManager s) {
        this.store = s;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("trust-list: ");
        out.println("\tsynopsis:");
        out.println("\t\tLists locally installed trusted certificates. This will only list certificates that are trusted by the Aterm client.");
        out.println();
    }


    @Override
    public final String execute(Shell shell, String name, String[] argv, PrintStream out) {

        // Both limits are zero, so the command takes no arguments.
        Utils.checkArgCount(name, argv, 0, 0);


        XmlDocMaker doc = new XmlDocMaker("root");
        MessageBuilder builder = new MessageBuilder(doc);

        // Uses the list form, whereas trust-describe passes entries to describeEntries instead.
        Utils.listEntries(builder, store.getEntries());

        XmlPrinter print = new XmlPrinter(out);
        print.print(doc.getRoot());

        return null;
    }
}
