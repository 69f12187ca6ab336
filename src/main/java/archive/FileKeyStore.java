/*
 * Backs a KeyStore with a file on disk: the store is loaded on first access, kept in memory, and
 * written back in full whenever save is called. Loading follows one of three paths. With no file
 * the store starts empty in memory; an existing file is read with the password if one is set; a
 * missing file gets its parent directories created and the store starts empty. Failures in
 * loading, opening or saving are wrapped in ExKeyStoreProblem.
 */
package archive;

import arc.network.secure.ExKeyStoreProblem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

public class FileKeyStore extends KeyStoreBase {
    private final String type;
    final File file;
    final Password password;
    /**
     * Null until getKeyStore first runs; afterwards it is the single instance that every read,
     * write and save works on.
     */
    private KeyStore keyStore;

    public FileKeyStore(String type, File file, Password password) {
        this.type = type;
        this.file = file;
        this.password = password;
    }

    @Override
    protected final synchronized KeyStore getKeyStore() {
        // Synchronized so that two threads reaching first access together load the file only once.
        if (this.keyStore == null) {
            this.keyStore = loadKeyStore();
        }
        return this.keyStore;
    }

    @Override
    protected final Password getPassword() {
        return this.password;
    }

    @Override
    public void save() {
        try {
            // Both branches write the whole store over the file; the null branch stores without a
            // password.
            if (this.password != null) {
                KeyStore ks = getKeyStore();
                OutputStream fout = openOutput();
                try {
                    char[] chars = this.password.getChars();
                    ks.store(fout, chars);
                } finally {
                    fout.close();
                }
            } else {
                KeyStore ks = getKeyStore();
                OutputStream fout = openOutput();
                try {
                    ks.store(fout, null);
                } finally {
                    fout.close();
                }
            }
        } catch (Exception e) {
            throw new ExKeyStoreProblem("Could not save KeyStore", e);
        }
    }

    private KeyStore loadKeyStore() {
        try {
            KeyStore keystore = KeyStore.getInstance(this.type);
            // With no file, an empty store is created that exists only in memory.
            if (this.file == null) {
                keystore.load(null);
            } else if (FileUtils.exists(this.file)) {
                if (this.password == null) {
                    InputStream fin = openInput();
                    try {
                        keystore.load(fin, null);
                    } finally {
                        fin.close();
                    }
                } else {
                    InputStream fin = openInput();
                    try {
                        char[] chars = this.password.getChars();
                        keystore.load(fin, chars);
                    } finally {
                        fin.close();
                    }
                }
            } else {
                // A missing file is not an error: the parent directories are prepared so that the
                // first save can create the file.
                FileUtils.makeParentDirs(this.file);
                keystore.load(null);
            }
            return keystore;
        } catch (Exception e) {
            throw new ExKeyStoreProblem("Could not load KeyStore", e);
        }
    }

    private InputStream openInput() {
        try {
            return new FileInputStream(this.file);
        } catch (FileNotFoundException e) {
            throw new ExKeyStoreProblem(String.format("Could not open KeyStore file %s", new Object[]{this.file}), e);
        }
    }

    private OutputStream openOutput() {
        try {
            return new FileOutputStream(this.file);
        } catch (FileNotFoundException e) {
            throw new ExKeyStoreProblem(String.format("Could not open KeyStore file %s", new Object[]{this.file}), e);
        }
    }
}
