package archive;

import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shell command that describes locally installed secure identities: the certificate of each, as
 * XML.
 */
public final class IdentityDescribeCommand
implements Command
{
    private final IdentityStore identityStore;

	public IdentityDescribeCommand(IdentityStore identityStore)
	{
		this.identityStore = identityStore;
	}

	@Override public final void
	printUsage(final PrintStream out)
	{
		out.println("identity-describe: ");
		out.println("	synopsis:");
		out.println("		Describes locally installed secure identities. This will only describe Aterm client identities");
		out.println();
		out.println("	arguments:");
		out.println("		<id>\n			[optional] The id(s) of one or more secure identities to be described. All identities are described if not specified");
	}

	@Override public final String
	execute(final Shell shell, final String cmd, final String[] argv, final PrintStream likely_out)
	throws NoSuchAlgorithmException, CertificateEncodingException
	{
		final OptionParser parser = new OptionParser(cmd, 0, Integer.MAX_VALUE);
		final String[] ids = parser.parse(argv).args;
		final Collection identities;
		if (ids == null || ids.length == 0)
			identities = this.identityStore.getIdentities();
		else
		{
			// Every id is looked up first, so an unknown id fails the command before any output.
			final List found = new ArrayList();
			for (final String id : ids)
				found.add(this.identityStore.getIdentity(id));
			identities = found;
		}
		final XmlDocMaker root = new XmlDocMaker("root");
		final MessageBuilder b = new MessageBuilder(root);
		for (final Object identity : identities)
			ContentEntry.writeIdentity(b, (ClientCredential)identity);
		new XmlPrinter(likely_out).print(root.getRoot());
		return null;
	}
}
