package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

/**
 * Maps one asset element from a query response to an Entry, for FlatAssetIterator.
 */
final class FlatAssetNodeMapper implements PathQuery {

    private FlatAssetIterator owner;

    FlatAssetNodeMapper(FlatAssetIterator owner) {
        this.owner = owner;
    }

    @Override
    public final Object evaluate(Object data) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        XmlElement node = (XmlElement) data;
        long id = node.longValue("@id", -1L);
        SlashSeparatedName type = new SlashSeparatedName(node.stringValue("type", "content/unknown"));
        AssetContent content = ContentEntry.contentOf(owner.server, owner.namespaces, node.element("content", false));
        return new Entry(id, node.value("name"), type, node.value("namespace"), node.value("path"), content, node);
    }
}
