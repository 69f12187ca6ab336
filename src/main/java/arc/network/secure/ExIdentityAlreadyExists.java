package arc.network.secure;

/**
 * The store already holds a identity under that alias.
 */
public class ExIdentityAlreadyExists extends RuntimeException {
    public ExIdentityAlreadyExists(String alias) {
        super("A identity with alias '" + alias + "' already exists");
    }
}
