package archive;

import arc.identity.LoginIdentity;

/**
 * Each constructor fills the app and one login form: domain, user and password; a token; or an
 * identity and domain. Fields of the other forms are null.
 */
public final class ConnectionParams {

    public final LoginIdentity identity;
    public final String alias;
    public final String app;
    public final String domain;

    public final String user;
    public final String token;
    public final String password;
    public final String locale;


    public ConnectionParams(String app, String domain, String user, String password) {
        this.app = app;
        this.domain = domain;
        this.user = user;
        this.token = null;
        this.password = password;
        this.locale = null;
        this.alias = null;
        this.identity = null;
    }

    /**
     * The domain, user, token, locale, alias and identity are copied from the given parameters.
     */
    public ConnectionParams(ConnectionParams p) {
        this.app = p.app;
        this.password = p.password;
        this.domain = p.domain;
        this.user = p.user;
        this.token = p.token;
        this.locale = p.locale;
        this.alias = p.alias;
        this.identity = p.identity;
    }

    public ConnectionParams(String app, String token) {
        this.app = app;
        this.domain = null;
        this.user = null;
        this.token = token;
        this.password = null;
        this.locale = null;
        this.alias = null;
        this.identity = null;
    }

    /**
     * This is an identity login with no user name.
     */
    public ConnectionParams(String app, LoginIdentity identity) {
        this(app, null, identity);
    }

    public ConnectionParams(String app, String domain, LoginIdentity identity) {
        this.app = app;
        this.domain = domain;
        this.user = null;
        this.token = null;
        this.password = null;
        this.locale = null;
        this.alias = null;
        this.identity = identity;
    }

}
