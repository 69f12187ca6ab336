package arc.mf.client;

/**
 * Selects the store behind the trust store; ATERM is the initial choice.
 */
public enum SecurityRepositories$KeyStore {
    JAVA,
    ATERM
}
