/*
 * Imports an RSA private key and its certificate chain from two files into the shared
 * IdentityStore, either as a new identity or in place of the one already held for that chain.
 * execute parses the options, reads the key bytes and certificate text, then calls addIdentity or
 * replaceIdentity. It prints the stored identity as XML to the given stream.
 */
package archive;

import arc.network.secure.CertificateUtil;
import arc.network.secure.ExIdentityNotFound;
import arc.shell.Shell;
import arc.streams.StreamCopy;
import arc.xml.XmlDocMaker;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public final class IdentityImportCommand
implements Command
{
    private final IdentityStore identityStore;

	public IdentityImportCommand(IdentityStore identityStore)
	{
		this.identityStore = identityStore;
	}

	@Override public final void
	printUsage(final PrintStream out)
	{
		out.println("identity-import: ");
		out.println("	synopsis:");
		out.println("		Imports a secure identity and adds or replaces it locally.");
		out.println();
		out.println("	arguments:");
		out.println("		-validate [true|false]\n			[optional] Check that the current date is within the specified dates of use for the certificate. Defaults to true");
		out.println("		-replacement [true|false]\n			[optional] Whether this is a replacement identity. Defaults to false");
		out.println("		<key>\n			Absolute path for the file containing the key. It must be in PKCS#8 format with DER encoding.");
		out.println("		<cert>\n			Absolute path for the file containing the certificate. It must be DER encoded - either binary or base 64 encoded.");
	}

	@Override public final String
	execute(final Shell shell, final String cmd, final String[] argv, final PrintStream likely_out)
	throws IOException, NoSuchAlgorithmException, CertificateEncodingException
	{
		// Exactly two positional arguments are required, the key path then the certificate path,
		// and only the validate and replacement flags are accepted as options.
		final OptionParser parser = new OptionParser(cmd, 2, 2, Arrays.asList("validate", "replacement"));
		final ParsedArgs pargs = parser.parse(argv);
		final File key_path = pargs.getFile(0);
		final File cert_path = pargs.getFile(1);
		// Unless -validate false is passed, the store is asked to check the certificate's dates of
		// use; without -replacement a new identity is added.
		final boolean validate = pargs.getBoolean("validate", true);
		final boolean replacement = pargs.getBoolean("replacement", false);
		final XmlDocMaker root = new XmlDocMaker("root");
		final MessageBuilder b = new MessageBuilder(root);

		final CycleContext key_in = new CycleContext(key_path);
		final ByteArrayBuffer private_key;
		try
		{
			// The buffer is sized from the file length so the whole key lands in one array before
			// parsing; the finally block closes the file even if the copy throws.
			private_key = new ByteArrayBuffer((int)key_in.size());
			StreamCopy.copy(key_in, private_key);
		}
		finally
		{
			key_in.close();
		}
		final Key k = CertificateUtil.parseRsaPrivateKey(private_key.bytes);
		final String s = ContentEntry.readString(new CycleContext(cert_path));
		final X509Certificate[] certs = CertificateUtil.parseCertificates(s);
		final ClientCredential e;
		if (replacement)
		{
			// the identity being replaced must already be installed for this certificate chain
			final String id = this.identityStore.findAlias(certs);
			// A null alias means no stored entry matches these certificates, so existing stays
			// null and the exception below names the first certificate.
			final ClientCredential existing = id == null ? null : IdentityStore.toIdentity(id, this.identityStore.getPrivateKeyEntry(id));
			if (existing == null)
				throw new ExIdentityNotFound(certs[0]);
			// Written under the existing identity's id, with the imported key and certificates.
			e = this.identityStore.replaceIdentity(existing.getAlias(), k, certs, validate);
		}
		else
			e = this.identityStore.addIdentity(k, certs, validate);
		// What gets written is the identity returned by the store, not the raw inputs.
		ContentEntry.writeIdentity(b, e);
		new XmlPrinter (likely_out).print(root.getRoot());

		return null;
	}
}
