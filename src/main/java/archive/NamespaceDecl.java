/*
 * Holds one prefix and URI pair; the byte constructor runs the private one.
 */
package archive;

final class NamespaceDecl {
    public String prefix;
    public String uri;

    private NamespaceDecl() {}

    NamespaceDecl(byte b) {
        this();
    }
}
