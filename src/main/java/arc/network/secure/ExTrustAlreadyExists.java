package arc.network.secure;

/**
 * The store already holds a trust under that alias.
 */
public class ExTrustAlreadyExists extends RuntimeException {
    public ExTrustAlreadyExists(String alias) {
        super("A trust with alias '" + alias + "' already exists");
    }
}
