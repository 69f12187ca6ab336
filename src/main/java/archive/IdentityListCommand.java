/*
 * Prints every identity that the shared IdentityStore reports, wrapped in a root XML element, to
 * the given stream; the command takes no arguments.
 */
package archive;

import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.PrintStream;

public final class IdentityListCommand
implements Command
{
    private final IdentityStore identityStore;

	public IdentityListCommand(IdentityStore provider)
	{
		this.identityStore = provider;
	}

	@Override public final void
	printUsage(final PrintStream out)
	{
		out.println("identity-list: ");
		out.println("	synopsis:");
		out.println("		Lists all locally installed secure identities. This will only list Aterm client identities");
		out.println();
	}

	@Override public final String
	execute(final Shell shell, final String cmd, final String[] argv, final PrintStream likely_out)
	{
		// Both bounds are zero, so any positional argument makes this check fail before the store
		// is read.
		ContentEntry.checkArgCount(cmd, argv, 0, 0);
		final XmlDocMaker root = new XmlDocMaker("root");
		final MessageBuilder b = new MessageBuilder(root);
		ContentEntry.writeIdentities(b, this.identityStore.getIdentities());
		final XmlPrinter p = new XmlPrinter(likely_out);
		p.print(root.getRoot());
		return null;
	}
}
