package archive;

import arc.identity.LoginIdentity;

/**
 * Each constructor fills one login form: user, token and locale; an alias; or an identity. Fields
 * of the other forms are null.
 */
public final class ConnectionParams {

    public final LoginIdentity identity;
    public final String alias;
    final String domain;

    public final String user;
    public final String token;
    public final String locale;


    public ConnectionParams(String domain, String user, String token, String locale) {
        this.domain = domain;
        this.user = user;
        this.token = token;
        this.locale = locale;
        this.alias = null;
        this.identity = null;
    }

    /**
     * The domain, user, token, locale and alias are copied from the given parameters.
     */
    public ConnectionParams(ConnectionParams p) {
        this.domain = p.domain;
        this.user = p.user;
        this.token = p.token;
        this.locale = p.locale;
        this.alias = p.alias;
        this.identity = null;
    }

    public ConnectionParams(String domain, String alias) {
        this.domain = domain;
        this.user = null;
        this.token = null;
        this.locale = null;
        this.alias = alias;
        this.identity = null;
    }

    /**
     * This is an identity login with no user name.
     */
    public ConnectionParams(String domain, LoginIdentity identity) {
        this(domain, null, identity);
    }

    public ConnectionParams(String domain, String user, LoginIdentity identity) {
        this.domain = domain;
        this.user = user;
        this.token = null;
        this.locale = null;
        this.alias = null;
        this.identity = identity;
    }

}
