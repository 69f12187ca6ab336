package archive;

/**
 * The content of an asset, read from an asset's content element: size, MIME type and file
 * extension.
 */
public final class AssetContent {

	public long size;
	public String type;
	public String ext;

	public AssetContent(long size, String type, String ext) {
		this.size = size;
		this.type = type;
		this.ext = ext;
	}

	/**
	 * Reads size, type and type/@ext of a content element; null for a null element.
	 */
	public static AssetContent of(XmlElement content) {
		if (content == null) {
			return null;
		}
		return new AssetContent(content.longValue("size", -1L), content.value("type"),
				content.value("type/@ext"));
	}

	public String extension() {
		return ext;
	}
}
