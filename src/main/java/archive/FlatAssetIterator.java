/*
 * Pages through the assets matched by the entry's query, one asset.query get-meta call per page,
 * and maps each asset element to an Entry through FlatAssetNodeMapper. No page is loaded until
 * resolve supplies the server connection. After that, current and readAt fetch later pages on
 * demand. cursor holds the start index of the next page taken from the response, and -1 means no
 * further page. position() and length() run separate count and sum queries over the same where
 * clause and cache the results.
 */
package archive;

import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Iterator through the assets matching a query.
 */
public final class FlatAssetIterator implements ReadableSource, Resolver, Cloneable {

    private String whereValue;
    private List assets;
    private int position;
    /**
     * Start index of the next page, copied from cursor/next in each response; -1 once no further
     * page exists.
     */
    private long cursor;
    /**
     * Index sent as idx for the page currently held in assets.
     */
    private long index = 1;
    private List skipped;
    /**
     * Total match count, -1 until position() first queries it.
     */
    private long cachedCount;
    /**
     * Sum of content sizes, -1 until length() first queries it.
     */
    private long cachedSize;
    AbstractServerConnection server;
    TreeMap namespaces;

    public FlatAssetIterator(Entry path) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        this(path, null);
    }

    /**
     * Leaves server null, so the first page is loaded by resolve, never by this constructor.
     */
    private FlatAssetIterator(Entry entry, AbstractServerConnection server) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        whereValue = entry.query;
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
     * Returns the entry i places past position, crossing into later pages as needed. The size of
     * the page being left is taken as cursor minus index. Example: position 0, i 105, a page from
     * idx 1 with cursor 101: count is 100, the next page loads, i becomes 5, and that page's sixth
     * entry is returned. Returns null if cursor is -1 when more entries are needed.
     */
    @Override
    public final Entry readAt(int i) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        int idx;
        while ((idx = (position + i)) >= ListUtil.size(assets)) {
            if (cursor == -1L) {
                return null;
            } else {
                int count = (int) (cursor - index);
                index = cursor;
                fetchPage();
                i = idx - count;
                // The new page is read from its start, so a following current call begins there.
                position = 0;
            }
        }
        return (Entry) assets.get(idx);
    }

    /**
     * True while an unskipped entry remains at or after position in the current page, or while
     * cursor points to another page. An empty page returns false even when cursor is not -1.
     */
    @Override
    public final boolean hasMore() {
        if (ListUtil.isEmpty(assets)) {
            return false;
        }
        for (int i = position; i < assets.size(); i++) {
            if (!skipped.contains(i)) {
                return true;
            }
        }
        if (cursor == -1L) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the entry at position and advances it. Pages are fetched from cursor until one has
     * an entry, so empty pages are passed over. Returns null once cursor is -1.
     */
    @Override
    public final Entry current() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        while (assets == null || position >= assets.size()) {
            if (cursor == -1L) {
                return null;
            }
            index = cursor;
            fetchPage();
        }
        return (Entry) assets.get(position++);
    }

    /**
     * Replaces the current page and resets position and the skipped list before querying. A null
     * response ends iteration by setting cursor to -1.
     */
    private void fetchPage() throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        assets = null;
        position = 0;
        skipped.clear();
        if (index < Long.MAX_VALUE) {
            {
                XmlBuilder query = new XmlBuilder();
                query.add("where", null, whereValue);
                query.addValue("idx", index);
                query.add("action", null, "get-meta");
                XmlElement response = server.invokeOnTarget((ServiceKey) null, "asset.query", query.document());
                if (response == null) {
                    cursor = -1L;
                    return;
                }
                // A missing cursor/next gives -1, which marks this page as the last.
                cursor = response.longValue("cursor/next", -1L);
                List paths = response.elements("asset");
                if (paths == null) {
                    // No asset elements gives an empty page.
                    assets = new ArrayList();
                    return;
                } else {
                    FlatAssetNodeMapper mapper = new FlatAssetNodeMapper(this);
                    assets = ContentEntry.map(paths, mapper);
                }
            }
        } else {
            cursor = -1L;
        }
    }

    /**
     * Object.clone is shallow, so a clone shares the assets, skipped and namespaces objects with
     * this iterator.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns the total number of matching assets, not a position in the page. The count query
     * runs only once; a null response caches 0.
     */
    @Override
    public final long position() {
        if (cachedCount < 0) {
            XmlBuilder query = new XmlBuilder();
            query.add("where", null, whereValue);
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
     * Returns the sum of content/size over all matching assets, queried once. A null response
     * caches 0.
     */
    @Override
    public final long length() {
        if (cachedSize < 0) {
            XmlBuilder query = new XmlBuilder();
            query.add("where", null, whereValue);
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
     * Only the first call binds the connection and loads the first page, returning true. Later
     * calls return false and change nothing.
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
