package arc.mf.client;

/**
 * Security of a connection as the server reports it: not encrypted (OPEN), encrypted but the
 * other side not verified (UNTRUSTED), or encrypted and verified (TRUSTED).
 */
public enum ConnectionSecurityStatus {
    UNKNOWN, OPEN, UNTRUSTED, TRUSTED;

    public static ConnectionSecurityStatus fromFlags(boolean encrypted, boolean trusted) {
        if (!encrypted) {
            return OPEN;
        }
        return trusted ? TRUSTED : UNTRUSTED;
    }
}
