/*
 * Describes where a trust store lives: its type, its file and its password.
 */
package archive;

import java.io.File;

public abstract interface TrustStoreSource {
    public abstract String getType();

    public abstract File getFile();

    public abstract Password getPassword();
}
