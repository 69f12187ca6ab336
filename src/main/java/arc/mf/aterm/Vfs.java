/*
 * Tracks a current namespace and an optional collection, like a working directory, and checks
 * every change with the server before storing it. setNamespace and setCollection resolve relative
 * paths against the current value and normalize them with ArchiveStream.normalizePath. Each then
 * asks the server through client whether the target exists. A field changes only when the check
 * succeeds; otherwise an exception is thrown without being declared. getPath joins the two values
 * into one path.
 */
package arc.mf.aterm;

import archive.ArchiveStream;
import archive.ServiceInput;
import archive.RequestPool;
import archive.ServiceCallFactory;
import archive.StringUtils;
import archive.XmlBuilder;
import archive.XmlElement;

public final class Vfs {

    /** What ls shows. */
    public enum Show {
        NAMESPACES_AND_ASSETS, ROOT_COLLECTIONS, NAMESPACES, COLLECTIONS, ASSETS
    }

    /**
     * Starts at "/" and is replaced only after a successful existence check.
     */
    public String namespace;
    /**
     * Null means no collection is selected; otherwise a path relative to the namespace.
     */
    public String collection;
    public final ServiceCallFactory client;

    public Vfs(ServiceCallFactory client) {
        this.namespace = "/";
        this.collection = null;
        this.client = client;
    }

    /**
     * A name without a leading "/" is appended to the current namespace before normalizing. A
     * missing namespace throws and leaves both fields as they were; collection is not cleared when
     * the namespace changes.
     */
    public final void setNamespace(String namespace) {
        try {
            if (!namespace.startsWith("/")) {
                namespace = this.namespace + "/" + namespace;
            }
            namespace = ArchiveStream.normalizePath(namespace, "/", ".", "..");
            
            // The pooled request builder goes back in the finally block even when execute or the
            // existence check throws.
            XmlBuilder commandBox = RequestPool.acquire();
            try {
                commandBox.add("namespace", null, namespace);
                
                XmlElement result = client.execute(null,
                        "asset.namespace.exists", commandBox.toXml(), (ServiceInput) null, null, null);
        
                if (!result.getFlag("exists")) {
                    throw new Exception("The namespace '" + namespace + "' does not exist");
                } else {
                    this.namespace = namespace;
                }
            } finally {
                RequestPool.release(commandBox);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns null with no collection; otherwise it inserts "/" only when needed. For example,
     * "/ns" with "c" gives "/ns/c", "/ns" with "/c" gives "/ns/c", and "/" with "c" gives "/c".
     */
    public final String getPath() {
        if (collection == null) {
            return null;
        }
        if (namespace.equals("/") || collection.startsWith("/")) {
            return namespace + collection;
        } else {
            return namespace + "/" + collection;
        }
    }

    /**
     * Null or "/" clears the collection without asking the server, and so does a path that
     * normalizes to empty.
     */
    public final void setCollection(String path) {
        try {
            if (path == null || path.equals("/")) {
                this.collection = null;
                return;
            }
            // A relative path is appended to the current collection only when one is set;
            // otherwise it is taken from the namespace root.
            if (this.collection != null && !path.startsWith("/")) {
                String fp = this.collection + "/" + path;
                path = fp;
            }

            path = ArchiveStream.normalizePath(path, "/", ".", "..");
            if (StringUtils.isEmpty(path)) {
                this.collection = null;
                return;
            }

            XmlBuilder commandBox = RequestPool.acquire();
            try {
                String namespace = null;
                if (this.namespace != null) {
                    namespace = this.namespace;
                }
                // Builds the full path for asset.exists by prefixing the namespace. For example,
                // "/ns" with "c" or "/c" gives "/ns/c", and "/" with "c" gives "/c".
                String fp = namespace == null ? path : (path.startsWith("/") ? namespace + path
                        : (namespace.endsWith("/") ? namespace + path : namespace + "/" + path));
                
                commandBox.add("id", null, "path=" + fp);
                
                XmlElement result = client.execute(null,
                        "asset.exists", commandBox.toXml(), (ServiceInput) null, null, null);
                
                if (!result.getFlag("exists")) {
                    // The message differs when no collection was set, naming the namespace the
                    // root collection was looked for in.
                    if (this.collection == null) {
                        throw new Exception("The (root) collection '" + path
                                + "' does not exist (within namespace " + this.namespace + ")");
                    } else {
                        throw new Exception("The collection '" + path + "' does not exist");
                    }
                } else {
                    // Stores the path relative to the namespace, not the full path sent to the
                    // server.
                    this.collection = path;
                }
            } finally {
                RequestPool.release(commandBox);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Throws a checked throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
