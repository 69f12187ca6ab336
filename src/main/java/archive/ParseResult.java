/*
 * Carries the detected XML version, null if none, and the parsed root element.
 */
package archive;

public final class ParseResult {
    public ParseResult(String ver, XmlElement rt) {
        version = ver;
        root = rt;
    }
    private String version;
    public XmlElement root;
}
