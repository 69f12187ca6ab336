package archive;

/**
 * Target path prefix for mapped files.
 */
public final class PathMapping
{

	// attributes

	public String prefix;
	public boolean followLinks = false;


	// constructors

	public PathMapping(String prefix, boolean followLinks)
	{
		// mapPaths joins the prefix directly to the relative path.
		this.prefix = prefix;
		this.followLinks = followLinks;
	}

}
