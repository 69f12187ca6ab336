package archive;

/**
 * An object reference being exported: an asset (id, name, path, content) or a namespace
 * (hierarchical), with the XML it was read from.
 */
public final class Entry {

	public long id = -1;
	public String name;
	public String path;
	/** The namespace the entry lies in; for a namespace entry, the namespace itself. */
	public String parentPath;
	public String namespace;
	/** A query (where clause) selecting assets, for FlatAssetIterator. */
	public String query;
	public String fileName;
	public String targetName;
	/** The asset XML (or its meta element), read for naming and written as .meta.xml. */
	public XmlElement xml;
	public SlashSeparatedName contentType;
	public AssetContent content;
	public boolean skipFetch;
	public boolean hierarchical;
	public boolean singleFile;

	public Entry() {
	}

	public Entry(long id, String name, SlashSeparatedName type, String namespace, String path,
			AssetContent content, XmlElement node) {
		this.id = id;
		this.name = name;
		this.contentType = type;
		this.namespace = namespace;
		this.parentPath = namespace;
		this.path = path;
		this.content = content;
		this.xml = node;
	}

	public Entry(String name, boolean hierarchical) {
		this.name = name;
		this.hierarchical = hierarchical;
	}

	/**
	 * The amount of the entry: its content size in bytes, 0 without content.
	 */
	public long lastModified() {
		return content == null ? 0L : content.size;
	}

	public boolean hasContent() {
		return content != null;
	}

	public AssetContent content() {
		return content;
	}

	/** Namespace entries are not counted as written objects. */
	public boolean isListened() {
		return !hierarchical;
	}

	/** True when the entry has content to fetch. */
	public boolean isSet() {
		return content != null;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Entry)) {
			return false;
		}
		Entry e = (Entry) o;
		if (id > 0 || e.id > 0) {
			return id == e.id;
		}
		return StringUtils.equalsNullSafe(path, e.path) && StringUtils.equalsNullSafe(name, e.name)
				&& StringUtils.equalsNullSafe(namespace, e.namespace);
	}

	@Override
	public int hashCode() {
		return id > 0 ? Long.hashCode(id) : (name == null ? 0 : name.hashCode());
	}

	@Override
	public String toString() {
		return path != null ? path : (namespace == null ? name : namespace + "/" + name);
	}
}
