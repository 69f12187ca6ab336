/*
 * Supplies the X509KeyManager used to pick and present client or server keys.
 */
package archive;

import javax.net.ssl.X509KeyManager;

public abstract interface KeyManagerProvider {
    public abstract X509KeyManager getKeyManager();
}
