/*
 * Deletes each named identity from the store's key store and saves after every deletion, so each
 * removal is persisted on its own.
 */
package archive;

import arc.shell.Shell;

import java.io.PrintStream;
import java.security.KeyStore;

public final class IdentityRemoveCommand
implements Command
{
    private final IdentityStore identityStore;

	public IdentityRemoveCommand(IdentityStore identityStore)
	{
		this.identityStore = identityStore;
	}

	@Override public final void
	printUsage(final PrintStream out)
	{
		out.println("identity-remove: ");
		out.println("	synopsis:");
		out.println("		Removes a locally installed secure identity.");
		out.println();
		out.println("	arguments:");
		out.println("		<id>\n			The id(s) of one or more secure identities to be removed.");
	}

	@Override public final String
	execute(final Shell shell, final String cmd, final String[] argv, final PrintStream likely_out)
	{
		// At least one id is required, with no practical upper bound on how many.
		final OptionParser parser = new OptionParser(cmd, 1, Integer.MAX_VALUE);
		for (final String id : parser.parse(argv).args)
		{
			// The entry is read before deletion so that it can be restored if saving fails.
			final KeyStore.PrivateKeyEntry old_entry = this.identityStore.getPrivateKeyEntry(id);
			this.identityStore.keyStore.deleteEntry(id);
			try {
				this.identityStore.keyStore.save();
			} catch (RuntimeException e) {
				// put the entry back if the store could not be saved
				this.identityStore.keyStore.setPrivateKeyEntry(id, old_entry);
				// Ids earlier in the list were already saved and stay removed; the loop stops at
				// the id whose save failed.
				throw e;
			}
		}
		return null;
	}
}
