/*
 * Holds a secure identity and an optional domain, and getType always reports the kind
 * secure.identity.
 */
package archive;

public class IdentityCredentials {
    public String getType() {
        return "secure.identity";
    }

    public String getIdentity() {
        return this.identity;
    }

    public String getDomain() {
        return this.domain;
    }

    public IdentityCredentials(String ident) {
        // The one-argument form leaves the domain null.
        this((String)null, ident);
    }

    public IdentityCredentials(String domain, String ident) {
        this.identity = ident;
        this.domain = domain;
    }

    String identity;
    String domain;
}
