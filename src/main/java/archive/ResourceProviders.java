package archive;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * The URI schemes served by resource providers besides the built-in ones.
 */
public final class ResourceProviders {

	private static final Set<String> schemes = Collections.synchronizedSet(new TreeSet<String>(String.CASE_INSENSITIVE_ORDER));

	private ResourceProviders() {
	}

	public static Collection<String> schemes() {
		return new TreeSet<String>(schemes);
	}

	public static boolean isProviderScheme(String scheme) {
		return scheme != null && schemes.contains(scheme);
	}

	/**
	 * Whether a URI ("scheme:rest") has a provider scheme.
	 */
	public static boolean supports(String uri) {
		int i = (uri == null) ? -1 : uri.indexOf(':');
		return i > 0 && isProviderScheme(uri.substring(0, i));
	}

	/**
	 * The provider that opens the URI. Only scheme names are registered here, no provider objects,
	 * so this gives null and callers fall back to URL connections.
	 */
	public static ResourceProvider providerFor(String uri) {
		return null;
	}

}
