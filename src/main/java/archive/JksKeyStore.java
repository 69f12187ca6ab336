/*
 * File key store fixed to the JKS type that changes only save. Save writes the whole store over
 * the file as FileKeyStore does, but its error messages add a hint about file permissions.
 * Loading, lazy creation and password handling are inherited unchanged.
 */
package archive;

import arc.network.secure.ExKeyStoreProblem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;

public final class JksKeyStore
        extends FileKeyStore {
    public JksKeyStore(File file, Password password) {
        super("jks", file, password);
    }

    @Override
    public final void save() {
        try {
            // A null password stores without one, in the same way the file is loaded without one.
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
            throw new ExKeyStoreProblem("Could not save KeyStore. Please check if you have set required permission to access the KeyStore file.", e);
        }
    }

    /**
     * A separate copy is needed because FileKeyStore's openOutput is private; only the error
     * message differs.
     */
    private OutputStream openOutput() {
        try {
            return new FileOutputStream(this.file);
        } catch (FileNotFoundException locEx) {
            throw new ExKeyStoreProblem(
                    String.format("Could not open KeyStore file %s, Please check if you have set required permission to access the file.", new Object[]{this.file}), locEx);
        }
    }
}
