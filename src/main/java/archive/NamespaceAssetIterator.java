/*
 * Walks the assets of a namespace and then of each sub-namespace, paging with asset.query get-meta
 * calls filtered on namespace equality. When the first page of a namespace loads (index 1),
 * fetchPage also lists its child namespaces and appends their full paths to pendingNamespaces.
 * hasMore takes these paths from the front, so namespaces are visited breadth-first. The mappers
 * read server, namespaces and namespacePath from this object. Nothing is fetched until resolve
 * supplies the connection.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Iterator through the assets in a namespace and its sub-namespaces.
 */
public final class NamespaceAssetIterator implements ReadableSource, Resolver, Cloneable {

    /**
     * Namespace currently being paged. hasMore replaces it from pendingNamespaces, and
     * NamespacePathMapper uses it as the parent when building child paths.
     */
    String namespacePath;
    private List assets;
    /**
     * Full paths of namespaces still to visit, in discovery order; null until a listing returns
     * children.
     */
    private List pendingNamespaces;
    private int position;
    /**
     * Start index of the next page within the current namespace; -1 once none remains.
     */
    private long cursor;
    private long index = 1;
    private List skipped;
    private long cachedCount;
    private long cachedSize;
    AbstractServerConnection server;
    TreeMap namespaces;

    public NamespaceAssetIterator(Entry path) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        this(path, null);
    }

    /**
     * Leaves server null, so the first page is loaded by resolve, never by this constructor.
     */
    private NamespaceAssetIterator(Entry entry, AbstractServerConnection server) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        namespacePath = entry.namespace;
        cachedCount = -1;
        cachedSize = -1;
        assets = null;
        skipped = new ArrayList();
        namespaces = new TreeMap();
        this.server = null;
        cursor = 1L;
        position = 0;
        if (this.server != null) {
            fetchPage();
        }
    }

    /**
     * Uses the same paging arithmetic as FlatAssetIterator.readAt. It stays within the current
     * namespace and returns null after its last page, even if namespaces are pending.
     */
    @Override
    public final Entry readAt(int i) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        int idx;
        while ((idx = (this.position + i)) >= ListUtil.size(assets)) {
            if (cursor == -1L) {
                return null;
            }
            // Size of the page being left. This fetch runs with index other than 1, so no child
            // listing is repeated.
            int count = (int) (cursor - index);
            index = cursor;
            fetchPage();
            i = idx - count;
            position = 0;
        }
        return (Entry) assets.get(idx);
    }

    /**
     * Returns true as soon as an unskipped entry remains or the current namespace has another
     * page. An empty page switches namespace at once, even if cursor is not -1. Resetting index to
     * 1 makes fetchPage list the new namespace's children as well.
     */
    @Override
    public final boolean hasMore() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        // moves on to the next pending namespace once the current one is exhausted
        while (true) {
            if (ListUtil.isEmpty(assets)) {
                if (ListUtil.isEmpty(pendingNamespaces)) {
                    return false;
                }
                namespacePath = ((String) pendingNamespaces.remove(0));
                index = 1L;
                fetchPage();
                continue;
            }
            for (int i = position; i < assets.size(); i++) {
                if (!skipped.contains(i)) {
                    return true;
                }
            }
            if (cursor != -1L) {
                return true;
            }
            if (ListUtil.isEmpty(pendingNamespaces)) {
                return false;
            }
            namespacePath = ((String) pendingNamespaces.get(0));
            pendingNamespaces.remove(0);
            index = 1L;
            fetchPage();
        }
    }

    /**
     * Reads only the current namespace and returns null after its last page; only hasMore moves on
     * to a pending namespace.
     */
    @Override
    public final Entry current() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        while (assets == null || position >= assets.size()) {
            if (cursor == -1) {
                return null;
            }
            index = cursor;
            fetchPage();
        }
        return (Entry) assets.get(position++);
    }

    /**
     * Replaces the current page and resets position and the skipped list. On a first page it also
     * queues the child namespaces.
     */
    private void fetchPage() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        assets = null;
        position = 0;
        skipped.clear();
        if (index < Long.MAX_VALUE) {
            {
                XmlBuilder query = new XmlBuilder();
                // The namespace path is escaped for use inside the single-quoted literal of the
                // where clause.
                query.add("where", null, new StringBuilder("namespace='").append(StringUtils.escapeSingleQuoted(namespacePath)).append("'").toString());
                query.addValue("idx", index);
                query.add("action", null, "get-meta");
                XmlElement response = server.invokeOnTarget((ServiceKey) null, "asset.query", query.document());
                // A null response ends paging and returns before the child listing, so this
                // namespace's sub-namespaces are never queued.
                if (response == null) {
                    cursor = -1L;
                    return;
                }
                cursor = response.longValue("cursor/next", -1L);
                List paths = response.elements("asset");
                // With no asset elements, the page holds one Entry for the namespace itself, named
                // by its last path segment: /a/b/c gives c. The page is then not empty, so hasMore
                // reports it instead of skipping to the next namespace.
                if (paths == null) {
                    String[] parts = namespacePath.split("/");
                    Entry entry = new Entry(parts[parts.length - 1], true);
                    entry.namespace = namespacePath;
                    assets = ListUtil.append(assets, entry);
                } else {
                    AssetNodeMapper mapper = new AssetNodeMapper(this);
                    assets = ContentEntry.map(paths, mapper);
                }
            }
        } else {
            cursor = -1L;
        }
        // Child namespaces are listed once per namespace, with its first page.
        if (index != 1L) {
            return;
        }
        // Children are appended after the paths already pending, which keeps the visiting order
        // breadth-first.
        XmlBuilder query = new XmlBuilder();
        query.add("namespace", null, namespacePath);
        XmlElement result = server.invokeOnTarget((ServiceKey) null, "asset.namespace.list", query.document());
        if (result == null) {
        } else {
            XmlElement response = result.element("namespace", false);
            // This local list shadows the namespaces field; the field is not touched here.
            List namespaces = null;
            // A missing namespace element, or one with no child elements, leaves pendingNamespaces
            // unchanged.
            if (response != null && response.hasElements()) {
                namespaces = response.elements("namespace");
            }
            if (namespaces != null) {
                List pending = pendingNamespaces;
                NamespacePathMapper mapper = new NamespacePathMapper(this);
                pendingNamespaces = ListUtil.appendAll(pending, ContentEntry.map(namespaces, mapper));
            }
            return;
        }
    }

    /**
     * Object.clone is shallow, so a clone shares assets, skipped and pendingNamespaces with this
     * iterator.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Counts with a null where clause, so namespacePath is not part of this query. The result is
     * cached after the first call; a null response caches 0.
     */
    @Override
    public final long position() {
        if (cachedCount < 0) {
            XmlBuilder query = new XmlBuilder();
            query.add("where", null, (String) null);
            query.add("action", null, "count");
            XmlElement result = server.invokeOnTarget((ServiceKey) null, "asset.query", query.document());
            if (result == null) {
                cachedCount = 0L;
            } else {
                cachedCount = result.longValue("value", 0L);
            }
        }
        return cachedCount;
    }

    /**
     * Sums content/size with a null where clause, cached after the first call; a null response
     * caches 0.
     */
    @Override
    public final long length() {
        if (cachedSize < 0) {
            XmlBuilder query = new XmlBuilder();
            query.add("where", null, (String) null);
            query.add("action", null, "sum");
            query.add("xpath", null, "content/size");
            XmlElement result = server.invokeOnTarget((ServiceKey) null, "asset.query", query.document());
            if (result == null) {
                cachedSize = 0L;
            } else {
                cachedSize = result.longValue("value", 0L);
            }
        }
        return cachedSize;
    }

    /**
     * Only the first call binds the connection and loads the first page and its children,
     * returning true. Later calls return false.
     */
    @Override
    public final Object resolve(AbstractServerConnection server) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        if (this.server == null) {
            this.server = server;
            fetchPage();
            return true;
        } else {
            return false;
        }
    }
}
