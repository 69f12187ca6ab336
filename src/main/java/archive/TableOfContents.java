package archive;

import java.util.List;

/**
 * The table of contents of a chunked archive: its TocEntry blocks, first to last.
 */
public final class TableOfContents {
	public final List entries;

	public TableOfContents(List entries) {
		this.entries = entries;
	}
}
