/*
 * Turns one asset element from an asset query response into an Entry. It reads the id, name, path,
 * namespace and type, and builds the content from the owning namespace iterator's server
 * connection and namespace map.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.TreeMap;

final class AssetNodeMapper implements PathQuery {

    private NamespaceAssetIterator owner;

    AssetNodeMapper(NamespaceAssetIterator owner) {
        this.owner = owner;
    }

    @Override
    public final Object evaluate(Object data) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        XmlElement node = (XmlElement) data;
        // A missing id attribute gives -1, and a missing type element gives content/unknown.
        long id = node.longValue("@id", -1L);
        String name = node.value("name");
        String path = node.value("path");
        String namespace = node.value("namespace");
        SlashSeparatedName type = new SlashSeparatedName(node.stringValue("type", "content/unknown"));
        AbstractServerConnection server = owner.server;
        TreeMap namespaces = owner.namespaces;
        XmlElement contentNode = node.element("content", false);
        AssetContent content = ContentEntry.contentOf(server, namespaces, contentNode);
        Entry entry = new Entry(id, name, type, namespace, path, content, node);
        return entry;
    }
}
