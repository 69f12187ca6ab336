/*
 * Mutable holder for one archive entry's name, target, checksum, group, dates, comment, size,
 * metadata, statistics, options, entries and errors. The constructor leaves every reference null
 * and complete false.
 */
package archive;

import java.util.Collection;
import java.util.Date;

/** Properties of an archive entry. */
public final class EntryProperties
{

	// attributes

	public String name;
	public String target;

	public String checksum;
	public boolean complete;

	public String group;

	public Date created;
	public Date modified;

	public String comment;

	public long size;

	public XmlElement metadata;

	public ArchiveStats stats;
	public ArchiveXmlWriter options;

	public Collection entries;
	public Collection errors;



	// Constructors

	public EntryProperties()
	{
		this.created  = null;
		this.modified = null;
		this.metadata = null;
		this.entries  = null;
		this.errors   = null;

		this.name = null;
		this.target = null;
		this.checksum = null;
		this.complete = false;
		this.group = null;
		this.comment = null;
		// Starts at -1 rather than 0, which keeps an unset size distinct from a zero-length entry.
		this.size = -1;

		this.options = null;
		this.stats = null;
		this.errors = null;
	}

}
