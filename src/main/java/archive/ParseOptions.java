/*
 * Groups parser settings; both constructors leave the strings null, strict and namespaces false,
 * and maxDepth at -1.
 */
package archive;

final class ParseOptions
{
    public String encoding;

    public boolean strict;

    public boolean namespaces;

    public String baseUri;

    public String systemId;

    public String mediaType;

    public int maxDepth;

    private ParseOptions() {
        baseUri = null;
        encoding = null;
        mediaType = null;
        strict = false;
        namespaces = false;
        systemId = null;
        maxDepth = -1;
    }

    ParseOptions(byte b) {
        this();
    }
}
