package archive;

import java.io.File;

/**
 * A key store kept in a file: its type (null for the default type), file and password.
 */
public final class FileKeyStoreConfig implements TrustStoreSource {
    private final String type;
    private final File file;
    private final Password password;

    public FileKeyStoreConfig(File file, Password password) {
        this(null, file, password);
    }

    public FileKeyStoreConfig(String type, File file, Password password) {
        this.type = type;
        this.file = file;
        this.password = password;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public File getFile() {
        return file;
    }

    @Override
    public Password getPassword() {
        return password;
    }
}
