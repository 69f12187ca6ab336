/*
 * Pairs a file with a password handler and an optional type name, served through TrustStoreSource
 * accessors. All three fields are final and set only at construction.
 */
package archive;

import java.io.File;

public final class NamedFile implements TrustStoreSource {

    private final String name;
    private final File file;
    private final Password handler;

    /**
     * Leaves the name null, so getType returns null for objects built this way.
     */
    public NamedFile(File file, Password handler) {
        this(null, file, handler);
    }

    public NamedFile(String name, File file, Password handler) {
        this.name = name;
        this.file = file;
        this.handler = handler;
    }
 
    public final String getType() {
    	return this.name;
    }
    
    public final File getFile() {
    	return this.file;
    }
    
    public final Password getPassword() {
    	return this.handler;
    }
   
}
