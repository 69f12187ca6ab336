package archive;

import arc.network.secure.CertificateUtil;
import arc.shell.Shell;

import java.io.PrintStream;
import java.security.cert.CertificateEncodingException;

/**
 * Shell command that sends the certificate of one or more local secure identities to the server,
 * which adds it to the certificates it trusts for client authentication.
 */
public final class IdentityTrustInServerCommand
implements Command
{
	/** The server service that takes a client certificate (PEM) to trust. */
	static final String SERVICE = "identity.certificate.trust";

    private final IdentityStore identityStore;
    private final ServiceCallFactory context;

	public IdentityTrustInServerCommand(IdentityStore identityStore, ServiceCallFactory context)
	{
		this.identityStore = identityStore;
		this.context = context;
	}

	@Override public final void
	printUsage(final PrintStream out)
	{
		out.println("identity-trust-in-server: ");
		out.println("	synopsis:");
		out.println("		Sends the certificate of locally installed secure identities to the server, to be trusted there (service " + SERVICE + ").");
		out.println();
		out.println("	arguments:");
		out.println("		<id>\n			The id(s) of one or more secure identities whose certificate is to be trusted by the server.");
	}

	@Override public final String
	execute(final Shell shell, final String cmd, final String[] argv, final PrintStream likely_out)
	throws CertificateEncodingException
	{
		final OptionParser parser = new OptionParser(cmd, 1, Integer.MAX_VALUE);
		for (final String id : parser.parse(argv).args)
		{
			final ClientCredential identity = this.identityStore.getIdentity(id);
			final XmlBuilder b = new XmlBuilder();
			b.add("certificate", null, CertificateUtil.toPem(identity.getCertificate()));
			b.add("description", null, identity.getDescription());
			final XmlElement r = this.context.execute((ServiceKey)null, SERVICE, b.document(), (ServiceInput)null, (Exporter)null, (Settings)null);
			new XmlPrinter(likely_out).print(r);
		}
		return null;
	}
}
