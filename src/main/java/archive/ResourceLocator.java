package archive;

/**
 * Where a resource is (a path, file: or http(s) URL, or a provider scheme), with optional
 * credentials.
 */
public final class ResourceLocator {
	public final String uri;
	public final String user;
	public final String password;

	public ResourceLocator(String uri) {
		this(uri, null, null);
	}

	public ResourceLocator(String uri, String user, String password) {
		this.uri = uri;
		this.user = user;
		this.password = password;
	}
}
