package archive;

import java.net.URI;

import net.sf.saxon.trans.XPathException;

/**
 * Resolves relative URI references against a base URI.
 */
public final class UriResolver {
    private static final UriResolver INSTANCE = new UriResolver();

    public static UriResolver getInstance() {
        return INSTANCE;
    }

    public URI resolve(String reference, String base) throws XPathException {
        try {
            return new URI(base).resolve(new URI(reference));
        } catch (Exception e) {
            throw new XPathException("Cannot resolve '" + reference + "' against '" + base + "': " + e.getMessage());
        }
    }
}
