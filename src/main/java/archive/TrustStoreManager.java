/*
 * Manages the trusted-certificate entries of a KeyStoreBase and provides a trust manager that
 * reads the same store. Entries are listed as TrustEntry objects whose description is the
 * certificate's common name. Certificates are added or replaced one at a time; each change is
 * saved at once and undone in memory if saving fails. findAlias uses the comparator field to
 * decide whether a certificate is already present: adding needs no match, updating needs one, and
 * two or more matches throw ExTrustMultipleFound.
 */
package archive;

import arc.network.secure.CertificateUtil;
import arc.network.secure.ExTrustAlreadyExists;
import arc.network.secure.ExTrustInvalidType;
import arc.network.secure.ExTrustMultipleFound;
import arc.network.secure.ExTrustNotFound;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.X509TrustManager;

public final class TrustStoreManager implements TrustManagerProvider {
	public TrustStoreManager(final KeyStoreBase keyStore) {
		this.keyStore		= keyStore;
		// The trust manager shares this keystore reference, so later adds and updates affect its
		// checks.
		this.trustManager 	= new TrustStoreTrustManager(this.keyStore);
	}
	
	@Override
	public final X509TrustManager getTrustManager() {
		return this.trustManager;
	}
	
	public final Collection getEntries() {
		final Set					result;
		final Enumeration 			aliases;
		
		aliases = this.keyStore.aliases();
		
		// A TreeSet orders entries by their natural ordering and keeps only one of any entries
		// that compare equal.
		result 	= new TreeSet();
		while (aliases.hasMoreElements()) {
			final String 				alias;
			final KeyStore.Entry		entry;
			
			alias	= (String)aliases.nextElement();
			entry	= this.keyStore.getEntry(alias);
			
			// Entries that are not trusted-certificate entries, such as key entries, are left out.
			if (entry instanceof KeyStore.TrustedCertificateEntry) {
				final KeyStore.TrustedCertificateEntry	certificateEntry = (KeyStore.TrustedCertificateEntry)entry;
				final X509Certificate 					certificate		 = (X509Certificate)certificateEntry.getTrustedCertificate();
				final TrustEntry 						trustEntry		 = TrustStoreManager.createEntry(alias, certificate);
				
				result.add(trustEntry);
			}
		}
		
		return result;
	}
	
	/**
	 * Certificates are processed in chain order; if one fails, those before it stay added and
	 * saved, and no collection is returned.
	 */
	public final Collection addCertificates(final X509Certificate[] chain, final boolean trusted) {
		final Collection result = new ArrayList();
		
		for (final X509Certificate certificate : chain) {
			final TrustEntry trustEntry = addCertificate(certificate, trusted);
			
			result.add(trustEntry);
		}
		
		return result;
	}
	
	private TrustEntry addCertificate(final X509Certificate certificate, final boolean trusted) {
		// The trusted flag only decides whether validity is checked; it is not stored with the
		// entry.
		if (trusted) {
			CertificateUtil.checkValidity(new X509Certificate[] { certificate });
		}
		
		/* Ensure we don't overwrite anything */
		final String existingAlias = findAlias(certificate);

		if (existingAlias != null) {
			throw new ExTrustAlreadyExists(existingAlias);
		} else {
			// The new alias is taken from the keystore before the certificate is set and saved.
			final String alias = this.keyStore.nextAlias();

			this.keyStore.setCertificate(alias, certificate);
			
			try {
				this.keyStore.save();
			} catch (final RuntimeException e) {
				// Removing the new entry keeps the in-memory store matching what was last saved,
				// and then the failure is rethrown.
				this.keyStore.deleteEntry(alias);
				
				throw e;
			}
			
			return createEntry(alias, certificate);
		}
	}
	
	public final Collection updateCertificates(final X509Certificate[] chain, final boolean trusted) {
		final Collection		result = new ArrayList();
		
		for (final X509Certificate certificate : chain) {
			/* Ensure we have an existing entry */
			final String existingAlias = findAlias(certificate);
			
			// The lookup runs for each certificate in turn, so certificates earlier in the chain
			// are already saved when a later one is not found.
			if (existingAlias == null) {
				throw new ExTrustNotFound(certificate);
			}
			
			final TrustEntry trustEntry = updateCertificate(existingAlias, certificate, trusted);
			
			result.add(trustEntry);
		}
		
		return result;
	}
	
	private TrustEntry updateCertificate(final String alias, final X509Certificate certificate, final boolean trusted) {
		if (trusted) {
			CertificateUtil.checkValidity(new X509Certificate[] { certificate });
		}
		
		// Reading the old certificate first gives the value to roll back to, and it throws for a
		// missing or non-trusted-certificate alias before anything changes.
		final X509Certificate existingCertificate = getCertificate(alias);
		
		this.keyStore.setCertificate(alias, certificate);
		
		try {
			this.keyStore.save();
		} catch (final RuntimeException e) {
			this.keyStore.setCertificate(alias, existingCertificate);
			
			throw e;
		}
		
		return createEntry(alias, certificate);
	}
	
	public static TrustEntry createEntry(final String alias, final X509Certificate certificate) {
		final String  			description;
		final TrustEntry 	trustEntry;
		
		
		/* Prepare description from CN */
		description = CertificateUtil.getCommonName(certificate);
		
		trustEntry = new CertificateOnlyIdentity(alias, description, certificate);
		
		return trustEntry;
	}
	
	public X509Certificate getCertificate(final String alias) {
		final KeyStore.Entry 	entry			= this.keyStore.getEntry(alias);
		
		// A missing alias is reported as ExTrustNotFound, and an entry of another kind as
		// ExTrustInvalidType.
		if (null == entry) {
			throw new ExTrustNotFound(alias);
		}
		
		if (!(entry instanceof KeyStore.TrustedCertificateEntry)) {
			throw new ExTrustInvalidType(alias, entry);
		}

		final KeyStore.TrustedCertificateEntry 	trustedCertificateEntry = (KeyStore.TrustedCertificateEntry)entry;
		final X509Certificate 					certificate				= (X509Certificate)trustedCertificateEntry.getTrustedCertificate();
		
		return certificate;
	}
	
	private String findAlias(final X509Certificate certificateToFind) {
		final List aliases = new ArrayList();
		final Enumeration e = this.keyStore.aliases();
		
		while (e.hasMoreElements()) {
			final String alias = (String)e.nextElement();
			
			final X509Certificate certificate = this.keyStore.getCertificate(alias);
			
			// Aliases without a certificate are skipped, and every matching alias is collected so
			// that duplicates can be detected.
			if (certificate != null) {
				final boolean matchFound = this.comparator.matches(certificate, certificateToFind);
				
				if (matchFound) {
					aliases.add(alias);
				}
			}
		}
		
		if (aliases.isEmpty()) {
			return null;
		} else {
			if (aliases.size() > 1) {
				throw new ExTrustMultipleFound(aliases);
			}

			return (String)aliases.get(0);
		}
	}
	
	/** The keystore managed through this manager. */
	public final KeyStoreBase keyStore;
	
	/** The trust manager provided through this manager. */
	private X509TrustManager 	trustManager;
	
	private final CertificateMatcher	comparator = new SubjectDnComparator();

}
